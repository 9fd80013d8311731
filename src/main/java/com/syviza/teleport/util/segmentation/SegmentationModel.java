/*
 * Wraps a TensorFlow graph that segments an image. init loads the decrypted model once. segment
 * converts pixels with TpBitmap, feeds them in, runs three output nodes, and turns their results
 * into an ARGB bitmap and two byte masks. Progress goes to Crashlytics and is timed with
 * TimingLogger. If init has not run, the interpreter is null, so feed, run and fetch are skipped
 * and the zero-filled output arrays are converted as they are.
 */
package com.syviza.teleport.util.segmentation;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Trace;

import com.syviza.teleport.jni.TpBitmap;
import com.syviza.teleport.util.misc.LogKt;
import com.syviza.teleport.util.misc.TimingLogger;

import java.io.ByteArrayInputStream;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class SegmentationModel {
    private TensorFlowInferenceInterface interpreter;

    /**
     * Fixed at 960, matching Segmenter's outputWidth.
     */
    public int getWidth() {
        return 960;
    }

    public int getHeight() {
        return 1200;
    }

    public void init(AssetManager assetManager, byte[] signature) {
        Intrinsics.checkParameterIsNotNull(assetManager, "assetManager");
        Intrinsics.checkParameterIsNotNull(signature, "signature");
        // Later calls keep the first interpreter, so the model is loaded and decrypted only once.
        if (this.interpreter == null) {
            this.interpreter = new TensorFlowInferenceInterface(new ByteArrayInputStream(new ModelLoader().loadModelBytes(assetManager, signature)));
        }
    }

    public final Pair<byte[][], Bitmap> segment(int[] source) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        Trace.beginSection("Segmentation.graph");
        TimingLogger logger = LogKt.createLogger(this);
        LogKt.logToCrashlytics(this, "Pixel array size " + source.length);
        float[] floatArray = TpBitmap.INSTANCE.fill(source);
        LogKt.logToCrashlytics(this, "Array conversion");
        TensorFlowInferenceInterface inputInterface = this.interpreter;
        if (inputInterface != null) {
            // The input tensor shape is 1 × inputHeight × inputWidth × 3, which is 1×1280×960×3
            // with the default sizes.
            inputInterface.feed("inputs/images", floatArray, 1, (long) Segmenter.Companion.getInputHeight(), (long) Segmenter.Companion.getInputWidth(), 3);
        }
        LogKt.logToCrashlytics(this, "FillNodeFloat");
        TensorFlowInferenceInterface runInterface = this.interpreter;
        if (runInterface != null) {
            runInterface.run(new String[]{"person", "hair", "skin_and_lips"});
        }
        LogKt.logToCrashlytics(this, "Runinference");
        StringBuilder sb = new StringBuilder();
        sb.append("Runstats ");
        TensorFlowInferenceInterface statsInterface = this.interpreter;
        sb.append(statsInterface != null ? statsInterface.getStatString() : null);
        LogKt.logToCrashlytics(this, sb.toString());
        // The person node yields 4 floats per pixel: 960 × 1200 × 4 = 4,608,000.
        float[] output = new float[((getWidth() * getHeight()) * 4)];
        TensorFlowInferenceInterface personInterface = this.interpreter;
        if (personInterface != null) {
            personInterface.fetch("person", output);
        }
        int[] intArray = TpBitmap.INSTANCE.read(output);
        // One float per pixel (1,152,000). This buffer is reused for the skin fetch, so the hair
        // mask must be converted before it is overwritten.
        float[] output2 = new float[(getWidth() * getHeight())];
        TensorFlowInferenceInterface hairInterface = this.interpreter;
        if (hairInterface != null) {
            hairInterface.fetch("hair", output2);
        }
        LogKt.logToCrashlytics(this, "ReadNodeFloat");
        byte[] readHair = TpBitmap.INSTANCE.readHair(output2);
        LogKt.logToCrashlytics(this, "ReadNodeFloat2 ");
        TensorFlowInferenceInterface skinInterface = this.interpreter;
        if (skinInterface != null) {
            skinInterface.fetch("skin_and_lips", output2);
        }
        byte[] colorMask = TpBitmap.INSTANCE.readHair(output2);
        logger.printSummary();
        Trace.endSection();
        // The stride is outputWidth (960), equal to the width, so rows are contiguous. The pair's
        // first element holds the hair mask, then the skin-and-lips mask.
        return new Pair<>(new byte[][]{readHair, colorMask}, Bitmap.createBitmap(intArray, 0, Segmenter.Companion.getOutputWidth(), getWidth(), getHeight(), Bitmap.Config.ARGB_8888));
    }
}
