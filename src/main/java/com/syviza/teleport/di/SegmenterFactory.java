/*
 * Adapts AppModule.provideSegmenter to a Dagger Factory: each get fetches the Application from its
 * provider and asks the module for a new Segmenter. Caching is left to the DoubleCheck wrapper
 * that DaggerAppComponent puts around it.
 */
package com.syviza.teleport.di;

import android.app.Application;

import com.syviza.teleport.util.segmentation.Segmenter;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SegmenterFactory implements Factory<Segmenter> {
    private final AppModule module;
    private final Provider<Application> applicationProvider;

    public SegmenterFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Segmenter get() {
        // A null Segmenter from the module makes Preconditions.checkNotNull throw a
        // NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideSegmenter(this.applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Segmenter> create(AppModule module, Provider<Application> applicationProvider) {
        return new SegmenterFactory(module, applicationProvider);
    }
}
