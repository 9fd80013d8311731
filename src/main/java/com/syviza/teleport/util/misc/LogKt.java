package com.syviza.teleport.util.misc;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import kotlin.d.b.i;

public final class LogKt {
    /**
     * Only checks its arguments for null; it writes nothing.
     */
    public static final void logSilently(String tag, String message) {
        i.b(tag, "tag");
        i.b(message, "message");
    }

    public static final void logInfo(String tag, String message) {
        i.b(tag, "tag");
        i.b(message, "message");
        Log.i(tag, message);
    }

    /**
     * The receiver is only null-checked and never used, so any object can call this as an
     * extension.
     */
    public static final void logToCrashlytics(Object $receiver, String message) {
        i.b($receiver, "$receiver");
        i.b(message, "message");
        Crashlytics.log(message);
    }

    public static final void logInfoWithClassName(Object $receiver, String message) {
        i.b($receiver, "$receiver");
        i.b(message, "message");
        Log.i($receiver.getClass().getSimpleName(), message);
    }

    /**
     * The message is null-checked but only the throwable reaches Crashlytics.
     */
    public static final void logException(Object $receiver, String message, Throwable e) {
        i.b($receiver, "$receiver");
        i.b(message, "message");
        Crashlytics.logException(e);
    }

    /**
     * Tags the logger with the caller's simple class name, so anonymous classes give an empty tag.
     */
    public static final TimingLogger createLogger(Object $receiver) {
        i.b($receiver, "$receiver");
        String simpleName = $receiver.getClass().getSimpleName();
        i.a((Object) simpleName, "this.javaClass.simpleName");
        return new TimingLogger(simpleName);
    }
}
