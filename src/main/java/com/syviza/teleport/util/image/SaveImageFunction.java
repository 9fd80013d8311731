/*
 * RxJava map step used by ImageSaver.processAndSave to turn a captured camera photo into a saved
 * JPEG. It flips front-camera shots, rotates by the negative of the reported rotation,
 * center-crops to the segmenter input size and writes the result to the file given at
 * construction, returning its Uri. Each intermediate bitmap is stored in the shared bitmapRef
 * holder, and the timing logger records each stage and prints a summary at the end.
 */
package com.syviza.teleport.util.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.syviza.teleport.camera.CameraController;
import com.syviza.teleport.util.misc.LogKt;
import com.syviza.teleport.util.misc.TimingLogger;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

final class SaveImageFunction<T, R> implements Function {
    final TimingLogger timingLogger;
    final File file;
    final io.fotoapparat.result.BitmapPhoto photoResult;
    final Ref.ObjectRef bitmapRef;
    final CameraController.CameraFacing.CameraFacingOption facing;

    SaveImageFunction(TimingLogger timingLogger, File file, io.fotoapparat.result.BitmapPhoto photoResult, Ref.ObjectRef bitmapRef, CameraController.CameraFacing.CameraFacingOption facing) {
        this.timingLogger = timingLogger;
        this.file = file;
        this.photoResult = photoResult;
        this.bitmapRef = bitmapRef;
        this.facing = facing;
    }

    @Override
    public Object apply(Object o) throws IOException {
        return process((io.fotoapparat.result.BitmapPhoto) o);
    }

    public final Uri process(io.fotoapparat.result.BitmapPhoto photo) throws IOException {
        Intrinsics.checkParameterIsNotNull(photo, "it");
        this.timingLogger.recordStep("Image size " + photo.bitmap.getWidth() + "x" + photo.bitmap.getHeight());
        File saveFile = this.file;
        io.fotoapparat.result.BitmapPhoto photoResult = this.photoResult;

        // Mirror front camera shots, then undo the reported rotation
        Bitmap rbitmap;
        Ref.ObjectRef bitmapRef = this.bitmapRef;
        rbitmap = photo.bitmap;
        int width = photo.bitmap.getWidth();
        int height = photo.bitmap.getHeight();
        int angle = photo.rotationDegrees;
        Matrix matrix = new Matrix();
        if (Intrinsics.areEqual(this.facing, CameraController.CameraFacing.CameraFacingOption.FRONT)) {
            // preScale puts the y-negating flip before every later transform, so the flip happens
            // in the photo's own unrotated frame.
            matrix.preScale(1, -1);
        }
        LogKt.logToCrashlytics(matrix, "Rotation " + angle);
        // postRotate applies after the flip; with rotationDegrees 90 the bitmap is turned by -90
        // degrees, so width and height swap.
        matrix.postRotate((float) (-angle));

        // Applies the matrix to the whole bitmap with filtering enabled.
        bitmapRef.element = Bitmap.createBitmap(rbitmap, 0, 0, width, height, matrix, true);
        this.timingLogger.recordStep("saving file");
        Ref.ObjectRef bitmapRef2 = this.bitmapRef;
        ImageSaver.ImageProcessor defaultProcessor = ImageSaver.defaultProcessor;
        Bitmap bitmapCopy = (Bitmap) this.bitmapRef.element;
        if (bitmapCopy == null) {
            Intrinsics.throwNpe();
        }
        // Mask 6 makes centerCrop use the segmenter input size; centerCrop recycles the rotated
        // bitmap it receives, and bitmapRef then holds the cropped one.
        bitmapRef2.element = ImageSaver.ImageProcessor.centerCrop$default(defaultProcessor, bitmapCopy, 0, 0, 6, null);
        ImageSaver.ImageProcessor defaultProcessor2 = ImageSaver.defaultProcessor;
        Bitmap bitmapSave = (Bitmap) this.bitmapRef.element;
        if (bitmapSave == null) {
            Intrinsics.throwNpe();
        }
        // An IOException from the write leaves apply, and RxJava's map turns it into an onError
        // for the subscriber.
        Uri result = defaultProcessor2.saveBitmap(saveFile, bitmapSave);
        this.timingLogger.printSummary();
        return result;
    }
}
