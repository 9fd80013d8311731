/*
 * Application class: onCreate first runs Dagger injection, which fills the two injectors, then
 * starts the model loader, crash capture, Crashlytics, analytics and activity lifecycle logging.
 * It also holds process-wide static state (a preview bitmap, a pixel buffer, the last saved image
 * URI and the last result bitmap), which is reachable through static accessors and through the
 * Companion object that forwards to them. It acts as its own FilterResultListener. While
 * registered on the local broadcast manager for the resize action, its single FilterResultReceiver
 * passes saved URIs and ready bitmaps into that static state.
 */
package com.syviza.teleport;

import android.app.Activity;
import android.app.Service;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.syviza.teleport.di.DaggerAppComponent;
import com.syviza.teleport.filter.FilterResultListener;
import com.syviza.teleport.filter.FilterResultReceiver;
import com.syviza.teleport.service.ImageProcessingSerivce;
import com.syviza.teleport.util.Analytics;
import com.syviza.teleport.util.misc.LogKt;
import com.syviza.teleport.util.segmentation.ModelLoader;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.HasServiceInjector;

import io.fabric.sdk.android.Fabric;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The main application class.
 */
public final class TeleportApp extends MultiDexApplication implements FilterResultListener, HasServiceInjector, HasActivityInjector {

    /**
     * Accessors for the shared static state
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Injectors for services and activities
     */

    public DispatchingAndroidInjector<Service> serviceInjector;

    /**
     * Both injectors are public fields so that Dagger's injection can assign them; they stay null
     * until inject runs in onCreate.
     */
    public DispatchingAndroidInjector<Activity> activityInjector;


    /**
     * Shared preview bitmap
     */
    private static Bitmap previewBitmap;

    /**
     * Shared pixel buffer
     */
    private static int[] pixels;

    /**
     * URI of the last saved image
     */
    private static Uri imageUri;

    /**
     * Last result bitmap delivered to this application
     */
    private static Bitmap resultBitmap;

    /**
     *  Receiver for receiving image processing completions from ImageProcessingService
     */
    private final FilterResultReceiver imageReceiver = new FilterResultReceiver(this);

    /**
     * The static fields are plain references with no locking, and the setter stores the caller's
     * array itself, so later writes to that array are seen by every reader.
     */
    public static final void setPixels(int[] value) {
        pixels = value;
    }

    public static final void setPreviewBitmap(Bitmap value) {
        previewBitmap = value;
    }

    public static final void setImageUri(Uri value) {
        imageUri = value;
    }

    public static final void setResultBitmap(Bitmap value) {
        resultBitmap = value;
    }

    public static final Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public static final int[] getPixels() {
        return pixels;
    }

    public static final Uri getImageUri() {
        return imageUri;
    }

    public static final Bitmap getResultBitmap() {
        return resultBitmap;
    }

    @Override
    public AndroidInjector<Service> serviceInjector() {
        // Returns null if an activity or service asks for injection before onCreate has run
        // inject.
        return serviceInjector;
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    /**
     * Sets up injection, libraries and activity logging
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Injection runs right after super.onCreate, ahead of the library setup, so both injectors
        // are set before any activity or service can request them.
        DaggerAppComponent.builder().application(this).build().inject(this);

        ModelLoader.companion.initSecureEnvironment(this);

        // Initialize exception capture library
        CustomActivityOnCrash.install(this);

        // Initialize crashlytics
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        // Initialize analytics
        Analytics.INSTANCE.initialize(this);

        // Registered last, after Fabric.with has set up Crashlytics, so every later activity
        // transition in the process is logged.
        registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());
    }

    /**
     * Register for image completion events from the image service
     */
    public final void registerImageReceiver() {
        LogKt.logToCrashlytics(this, "Register application receiver");
        // The receiver is one instance field, so unregisterImageReceiver removes the same object
        // that this call registers; callers should pair the two calls.
        LocalBroadcastManager.getInstance(this).registerReceiver(imageReceiver, new IntentFilter(ImageProcessingSerivce.Companion.getActionResize()));
    }

    /**
     * Unregister for image completion events from the image service
     */
    public final void unregisterImageReceiver() {
        LogKt.logToCrashlytics(this, "Unregister application receiver");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imageReceiver);
    }

    @Override
    public void onImageSaved(Uri uri) {
        // Only the latest URI is kept, and each saved image replaces the previous one in the
        // shared static state.
        Companion.setImageUri(uri);
    }

    @Override
    public void onJobFinished(long time) {
    }

    @Override
    public void onImageReady(Bitmap result) {
        Companion.setResultBitmap(result);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final class Companion {
        private Companion() {
        }

        // Used only by the static Companion field initializer, which passes null; the marker is
        // ignored and the private constructor does the work.
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Bitmap getPreviewBitmap() {

            return TeleportApp.getPreviewBitmap();
        }

        public final void setPreviewBitmap(Bitmap value) {
            TeleportApp.setPreviewBitmap(value);
        }

        public final void setPixels(int[] value) {
            TeleportApp.setPixels(value);
        }

        public final int[] getPixels() {
            return TeleportApp.getPixels();
        }

        public final void setImageUri(Uri value) {
            TeleportApp.setImageUri(value);
        }

        public final Uri getImageUri() {
            return TeleportApp.getImageUri();
        }

        public final void setResultBitmap(Bitmap value) {
            TeleportApp.setResultBitmap(value);
        }

        public final Bitmap getResultBitmap() {
            return TeleportApp.getResultBitmap();
        }

        // Sets all four static references to null so the bitmaps and pixel array can be garbage
        // collected once no other code holds them; the injectors and the receiver are left
        // untouched.
        public final void clearAll() {
            setImageUri(null);
            setPreviewBitmap(null);
            setResultBitmap(null);
            setPixels(null);
        }
    }
}
