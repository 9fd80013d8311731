/*
 * Declares the injector type for ImageProcessingSerivce; DaggerAppComponent supplies the concrete
 * builder and the implementation that injects it.
 */
package com.syviza.teleport.di;

import com.syviza.teleport.service.ImageProcessingSerivce;

import dagger.android.AndroidInjector;

public abstract class ImageServiceModule {

    public interface ImageServiceSubcomponent extends AndroidInjector<ImageProcessingSerivce> {

        public static abstract class ImageServiceBuilder extends AndroidInjector.Builder<ImageProcessingSerivce> {
        }
    }
}
