package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.ahs;

/**
 * Provides a video controller.
 */

public interface l {
    /**
     * Returns the controller for video content as an ahs.
     */
    ahs getVideoController();
}
