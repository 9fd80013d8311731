package com.syviza.teleport;

import android.app.Activity;
import android.app.Service;

import dagger.android.DispatchingAndroidInjector;

/**
 * Field injection for the application's injectors; DaggerAppComponent calls both before any
 * component asks for them.
 */
public final class TeleportAppInjectors {

    /**
     * Assigns the field directly, so TeleportApp must keep it non-private within this package.
     */
    public static void injectServiceInjector(TeleportApp app, DispatchingAndroidInjector<Service> serviceInjector) {
        app.serviceInjector = serviceInjector;
    }

    /**
     * Same rule as for the service injector field.
     */
    public static void injectActivityInjector(TeleportApp app, DispatchingAndroidInjector<Activity> activityInjector) {
        app.activityInjector = activityInjector;
    }
}
