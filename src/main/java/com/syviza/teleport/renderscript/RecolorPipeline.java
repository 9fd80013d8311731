/*
 * Coordinates two recolor stages, one for hair and one for skin, that share a single GuidedFilter
 * sized to the segmenter's output. processImage loads the bitmap into the hair stage, runs the
 * guided filter's prepare on it, and copies the hair stage's Lab input and output bindings into
 * the skin stage, so both stages recolor the same image. Each mask is then loaded and corrected by
 * the shared filter, and the color methods produce new bitmaps. Each public step logs its elapsed
 * milliseconds.
 */
package com.syviza.teleport.renderscript;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.syviza.teleport.util.misc.LogKt;
import com.syviza.teleport.util.segmentation.Segmenter;

import kotlin.jvm.internal.Intrinsics;

public final class RecolorPipeline {
    private final GuidedFilter guidedFilter;
    private final RecolorStage hairProcessor;
    private final RecolorStage skinProcessor;

    /**
     * Pairs a LabRecolorer at the segmenter's output size with the shared GuidedFilter; bitmaps
     * and masks passed in must match that size.
     */
    public static final class RecolorStage {
        private final GuidedFilter guidedFilter;
        private final LabRecolorer recolorer;

        public RecolorStage(RenderScript renderScript, GuidedFilter guidedFilter) {
            Intrinsics.checkParameterIsNotNull(renderScript, "rs");
            Intrinsics.checkParameterIsNotNull(guidedFilter, "gf");
            this.guidedFilter = guidedFilter;
            this.recolorer = new LabRecolorer(renderScript, Segmenter.Companion.getOutputWidth(), Segmenter.Companion.getOutputHeight());
        }

        public final void processImage(Bitmap bitmap) throws Throwable {
            Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
            this.recolorer.setImage(bitmap);
            Allocation inputAlloc = this.recolorer.getInputAlloc();
            // Always non-null here, since setImage either sets the input allocation or throws.
            if (inputAlloc != null) {
                this.guidedFilter.prepare(inputAlloc);
            }
        }

        public final void copyColorParams(RecolorStage recolorStage) {
            Intrinsics.checkParameterIsNotNull(recolorStage, "rsProcessor");
            // Copies only the script bindings, so the skin stage reuses the hair stage's converted
            // image without calling setImage itself; its own recolorer's input allocation stays
            // unset.
            this.recolorer.getLabScript().setInputAllocation(recolorStage.recolorer.getLabScript().getInputAllocation());
            this.recolorer.getLabScript().setOutputAllocation(recolorStage.recolorer.getLabScript().getOutputAllocation());
        }

        public final void processMask(byte[] mask) {
            Intrinsics.checkParameterIsNotNull(mask, "mask");
            this.recolorer.setMask(mask);
            // The mask allocation corrected here is the one this stage's recolorer later reads in
            // recolor, so the correction must finish first; correct ends with finish.
            this.guidedFilter.correct(this.recolorer.getMaskAlloc());
        }

        public final Bitmap recolor(float[] dstMean, float[] dstStd) throws Throwable {
            Intrinsics.checkParameterIsNotNull(dstMean, "dstMean");
            Intrinsics.checkParameterIsNotNull(dstStd, "dstStd");
            return this.recolorer.recolor(dstMean, dstStd);
        }

        public final Bitmap recolorCollage(float[] dstMean, float[] dstStd, int gridSize) {
            Intrinsics.checkParameterIsNotNull(dstMean, "dstMean");
            Intrinsics.checkParameterIsNotNull(dstStd, "dstStd");
            return this.recolorer.recolorCollage(dstMean, dstStd, gridSize);
        }
    }

    public RecolorPipeline(RenderScript renderScript) {
        Intrinsics.checkParameterIsNotNull(renderScript, "rs");
        // The scale of 0 is ignored because mask 8 selects the default scale of 4.
        this.guidedFilter = new GuidedFilter(renderScript, Segmenter.Companion.getOutputWidth(), Segmenter.Companion.getOutputHeight(), 0, 8, null);
        this.hairProcessor = new RecolorStage(renderScript, this.guidedFilter);
        this.skinProcessor = new RecolorStage(renderScript, this.guidedFilter);
    }

    public final void processImage(Bitmap bitmap) throws Throwable {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        long currentTimeMillis = System.currentTimeMillis();
        this.hairProcessor.processImage(bitmap);
        // Must follow the hair stage's processImage, since it copies bindings that setImage
        // creates.
        this.skinProcessor.copyColorParams(this.hairProcessor);
        LogKt.logToCrashlytics(this, "Prepare image took " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
    }

    public final void processHairMask(byte[] mask) {
        Intrinsics.checkParameterIsNotNull(mask, "mask");
        long currentTimeMillis = System.currentTimeMillis();
        this.hairProcessor.processMask(mask);
        LogKt.logToCrashlytics(this, "Prepare hair mask took " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
    }

    public final void processSkinMask(byte[] mask) {
        Intrinsics.checkParameterIsNotNull(mask, "mask");
        long currentTimeMillis = System.currentTimeMillis();
        // Uses the same GuidedFilter buffers as processHairMask, so the two mask calls should not
        // run at the same time.
        this.skinProcessor.processMask(mask);
        LogKt.logToCrashlytics(this, "Prepare skin mask took " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
    }

    public final Bitmap changeHairColor(float[] dstMean, float[] dstStd) throws Throwable {
        Intrinsics.checkParameterIsNotNull(dstMean, "dstMean");
        Intrinsics.checkParameterIsNotNull(dstStd, "dstStd");
        long currentTimeMillis = System.currentTimeMillis();
        Bitmap bitmap = this.hairProcessor.recolor(dstMean, dstStd);
        LogKt.logToCrashlytics(this, "Change haircolor took " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        return bitmap;
    }

    public final Bitmap changeSkinColor(float[] dstMean, float[] dstStd) throws Throwable {
        Intrinsics.checkParameterIsNotNull(dstMean, "dstMean");
        Intrinsics.checkParameterIsNotNull(dstStd, "dstStd");
        long currentTimeMillis = System.currentTimeMillis();
        Bitmap bitmap = this.skinProcessor.recolor(dstMean, dstStd);
        LogKt.logToCrashlytics(this, "Change skincolor took " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        return bitmap;
    }

    public final Bitmap makeHairCollage(float[] dstMean, float[] dstStd) {
        Intrinsics.checkParameterIsNotNull(dstMean, "dstMean");
        Intrinsics.checkParameterIsNotNull(dstStd, "dstStd");
        long currentTimeMillis = System.currentTimeMillis();
        // 3x3 grid when the number of colors is divisible by 3, else 2x2
        int gridSize = 3;
        // The color count is dstMean.length / 3: 27 floats give 9 colors and 9 % 3 = 0, so a 3x3
        // grid; 12 floats give 4 colors and 4 % 3 = 1, so a 2x2 grid.
        if (dstMean.length / 3 % 3 != 0) {
            gridSize = 2;
        }
        // dstStd is passed as given; the grid size alone decides how many entries recolorCollage
        // copies from each array.
        Bitmap recolorCollage = this.hairProcessor.recolorCollage(dstMean, dstStd, gridSize);
        LogKt.logToCrashlytics(this, "Make haircollage took " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        return recolorCollage;
    }
}
