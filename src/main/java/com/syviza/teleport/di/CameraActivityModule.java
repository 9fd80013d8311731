/*
 * Declares the injector type for CameraActivity; DaggerAppComponent supplies the concrete builder
 * and the implementation that injects it.
 */
package com.syviza.teleport.di;

import com.syviza.teleport.camera.CameraActivity;

import dagger.android.AndroidInjector;

public abstract class CameraActivityModule {

    public interface CameraActivitySubcomponent extends AndroidInjector<CameraActivity> {

        public static abstract class CameraActivityBuilder extends AndroidInjector.Builder<CameraActivity> {
        }
    }
}
