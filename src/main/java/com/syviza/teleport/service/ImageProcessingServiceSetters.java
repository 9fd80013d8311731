package com.syviza.teleport.service;

import com.syviza.teleport.renderscript.RecolorPipeline;
import com.syviza.teleport.util.segmentation.Segmenter;

public final class ImageProcessingServiceSetters {

    /**
     * Assigns the recolor pipeline to the service's rsManager field.
     */
    public static void setRecolorPipeline(ImageProcessingSerivce service, RecolorPipeline rsManager) {
        service.rsManager = rsManager;
    }

    public static void setSegmenter(ImageProcessingSerivce service, Segmenter segmenter) {
        // Stores the segmenter in the service's segmenter field.
        service.segmenter = segmenter;
    }
}
