/*
 * Adapts AppModule.provideRecolorPipeline to a Dagger Factory: each get fetches the Application
 * from its provider and asks the module for a new pipeline. This class keeps no instance itself;
 * DaggerAppComponent wraps it in DoubleCheck so the pipeline is built only once.
 */
package com.syviza.teleport.di;

import android.app.Application;

import com.syviza.teleport.renderscript.RecolorPipeline;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecolorPipelineFactory implements Factory<RecolorPipeline> {
    private final AppModule module;
    private final Provider<Application> applicationProvider;

    public RecolorPipelineFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public RecolorPipeline get() {
        // A null from the module is not injected; Preconditions.checkNotNull throws a
        // NullPointerException with this message instead.
        return Preconditions.checkNotNull(this.module.provideRecolorPipeline(this.applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RecolorPipeline> create(AppModule module, Provider<Application> applicationProvider) {
        return new RecolorPipelineFactory(module, applicationProvider);
    }
}
