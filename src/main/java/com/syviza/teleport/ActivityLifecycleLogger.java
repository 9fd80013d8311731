/*
 * Writes one Crashlytics log line for each activity start, resume, pause and destroy, naming the
 * activity's runtime class; the create, stop and save-state callbacks do nothing.
 */
package com.syviza.teleport;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syviza.teleport.util.misc.LogKt;

import kotlin.jvm.internal.Reflection;

public final class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {
    /**
     * Package-private, so only code in this package can create it; TeleportApp registers one
     * instance for the whole process.
     */
    ActivityLifecycleLogger() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The class is looked up through Kotlin reflection on every call, so the message shows the
        // KClass string of the concrete activity type rather than the Activity base type.
        LogKt.logToCrashlytics(this, "Activity " + Reflection.getOrCreateKotlinClass(activity.getClass()) + " paused ");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogKt.logToCrashlytics(this, "Activity " + Reflection.getOrCreateKotlinClass(activity.getClass()) + " resumed ");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogKt.logToCrashlytics(this, "Activity " + Reflection.getOrCreateKotlinClass(activity.getClass()) + " started ");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogKt.logToCrashlytics(this, "Activity " + Reflection.getOrCreateKotlinClass(activity.getClass()) + " destroyed ");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
