/*
 * Hands an AdManager to a FilterActivity by setting its adManager field directly.
 */
package com.syviza.teleport.filter;

import com.syviza.teleport.ads.AdManager;

public final class FilterInjector {

    public static void injectComponent(FilterActivity activity, AdManager adManager) {
        activity.adManager = adManager;
    }
}
