/*
 * Public entry point for segmentation. The constructor builds a SegmentationModel and initializes
 * it at once from the app's assets and a SHA-1 hash of the first signing certificate, so
 * construction itself loads and decrypts the model. Static size fields give the model's input size
 * (960×1280, 3 channels) and output size (960×1200, 4 channels). They are exposed through static
 * getters and through the Dimensions companion, which SegmentationModel reads. segment forwards to
 * the model.
 */
package com.syviza.teleport.util.segmentation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.security.MessageDigest;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Segmenter {
    private final SegmentationModel model;
    /**
     * The companion holds no state: each getter reads the static fields below.
     */
    public static final Dimensions Companion = new Dimensions(null);
    private static int inputWidth = 960;
    private static int inputHeight = 1280;
    private static int inputChannels = 3;
    private static int outputChannels = 4;
    private static int outputWidth = 960;
    private static int outputHeight = 1200;

    public static final class Dimensions {
        private Dimensions() {
        }

        public Dimensions(DefaultConstructorMarker marker) {
            this();
        }

        public final int getInputWidth() {
            return Segmenter.getInputWidth();
        }

        public final int getInputHeight() {
            return Segmenter.getInputHeight();
        }

        public final int getInputChannels() {
            return Segmenter.getInputChannels();
        }

        public final int getOutputChannels() {
            return Segmenter.getOutputChannels();
        }

        public final int getOutputWidth() {
            return Segmenter.getOutputWidth();
        }

        public final int getOutputHeight() {
            return Segmenter.getOutputHeight();
        }
    }

    public Segmenter(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.model = new SegmentationModel();
        // Runs model initialization inside the constructor, so a failure to load or decrypt
        // surfaces as an exception from new Segmenter.
        setup(context);
    }

    public static final int getInputWidth() {
        return inputWidth;
    }

    public static final int getInputHeight() {
        return inputHeight;
    }

    public static final int getInputChannels() {
        return inputChannels;
    }

    public static final int getOutputChannels() {
        return outputChannels;
    }

    public static final int getOutputWidth() {
        return outputWidth;
    }

    public static final int getOutputHeight() {
        return outputHeight;
    }

    private final void setup(Context context) {
        SegmentationModel segmentationModel = this.model;
        AssetManager assets = context.getAssets();
        Intrinsics.checkExpressionValueIsNotNull(assets, "context.assets");
        segmentationModel.init(assets, getSignatureHash(context));
    }

    private final byte[] getSignatureHash(Context context) {
        try {
            String packageName = context.getPackageName();
            // Flag 64 is PackageManager.GET_SIGNATURES, which fills info.signatures.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 64);
            Signature[] signatures;
            Signature signature;
            // Takes the first signature's bytes, or null if the package info, the signature array
            // or its first element is missing.
            byte[] bytes = (info == null || (signatures = info.signatures) == null || (signature = (Signature) kotlin.collections.ArraysKt.firstOrNull(signatures)) == null) ? null : signature.toByteArray();
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            instance.update(bytes);
            // A SHA-1 digest is always 20 bytes; it becomes the signature argument used in
            // decryption.
            byte[] digest = instance.digest();
            Intrinsics.checkExpressionValueIsNotNull(digest, "digest()");
            return digest;
        } catch (Throwable thrown) {
            // Exceptions such as NameNotFoundException or NoSuchAlgorithmException are rethrown
            // unchecked.
            throw sneakyThrow(thrown);
        }
    }

    public final Pair<byte[][], Bitmap> segment(int[] source) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        // The source must hold pixels in the layout TpBitmap.fill expects for the 960×1280 input.
        return this.model.segment(source);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
