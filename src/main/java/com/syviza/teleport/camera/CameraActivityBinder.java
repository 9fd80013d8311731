package com.syviza.teleport.camera;

import com.syviza.teleport.util.segmentation.Segmenter;

public final class CameraActivityBinder {

    /**
     * Field injection; it runs before the activity's onCreate.
     */
    public static void bind(CameraActivity activity, Segmenter segmenter) {
        // Sets the lateinit field. The activity must not read segmenter before this.
        activity.segmenter = segmenter;
    }
}
