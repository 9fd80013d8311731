/*
 * Declares the injector type for FilterActivity; DaggerAppComponent supplies the concrete builder
 * and the implementation that injects it.
 */
package com.syviza.teleport.di;

import com.syviza.teleport.filter.FilterActivity;

import dagger.android.AndroidInjector;

public abstract class FilterActivityModule {

    public interface FilterActivitySubcomponent extends AndroidInjector<FilterActivity> {

        public static abstract class FilterActivityBuilder extends AndroidInjector.Builder<FilterActivity> {
        }
    }
}
