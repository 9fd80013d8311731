/*
 * Provides AdManager instances; each call returns a new, unshared one.
 */
package com.syviza.teleport.di;

import com.syviza.teleport.ads.AdManager;

public final class UtilsModule {
    public final AdManager provideAdManager() {
        return new AdManager();
    }
}
