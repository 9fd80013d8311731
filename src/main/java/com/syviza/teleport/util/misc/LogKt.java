/*
 * Thin logging helpers that send a message to Android's Log, under a given tag or one taken from
 * an object's class, or to Crashlytics. A further helper builds a TimingLogger tagged with the
 * caller's class name. The extension-style methods take their receiver only to derive that tag.
 */
package com.syviza.teleport.util.misc;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import kotlin.jvm.internal.Intrinsics;

public final class LogKt {
    public static final void logSilently(String tag, String message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(message, "message");
    }

    public static final void logInfo(String tag, String message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Log.i(tag, message);
    }

    public static final void logToCrashlytics(Object $receiver, String message) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Crashlytics.log(message);
    }

    public static final void logInfoWithClassName(Object $receiver, String message) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(message, "message");
        // The tag is the simple name of the receiver's runtime class, which is empty for anonymous
        // classes.
        Log.i($receiver.getClass().getSimpleName(), message);
    }

    public static final void logException(Object $receiver, String message, Throwable e) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Crashlytics.logException(e);
    }

    /**
     * The returned logger has already recorded its first step, so timing starts here rather than
     * at the first recordStep call.
     */
    public static final TimingLogger createLogger(Object $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        String simpleName = $receiver.getClass().getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull((Object) simpleName, "this.javaClass.simpleName");
        return new TimingLogger(simpleName);
    }
}
