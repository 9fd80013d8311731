package com.syviza.teleport.util.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.syviza.teleport.camera.CameraController;
import com.syviza.teleport.util.misc.LogKt;
import com.syviza.teleport.util.misc.TimingLogger;

import io.reactivex.c.e;

import java.io.File;
import java.io.IOException;

import kotlin.d.b.i;
import kotlin.d.b.q;

final class SaveImageFunction<T, R> implements e {
    final TimingLogger timingLogger;
    final File file;
    final io.fotoapparat.e.a_2 photoResult;
    final q.a_2 bitmapRef;
    final CameraController.CameraFacing.CameraFacingOption facing;

    SaveImageFunction(TimingLogger timingLogger, File file, io.fotoapparat.e.a_2 photoResult, q.a_2 bitmapRef, CameraController.CameraFacing.CameraFacingOption facing) {
        this.timingLogger = timingLogger;
        this.file = file;
        this.photoResult = photoResult;
        this.bitmapRef = bitmapRef;
        this.facing = facing;
    }

    @Override
    public Object a(Object o) throws IOException {
        return process((io.fotoapparat.e.a_2) o);
    }

    public final Uri process(io.fotoapparat.e.a_2 photo) throws IOException {
        i.b(photo, "it");
        this.timingLogger.recordStep("Image size " + photo.a.getWidth() + "x" + photo.a.getHeight());
        File saveFile = this.file;
        io.fotoapparat.e.a_2 photoResult = this.photoResult;

        // Mirror front camera shots, then undo the reported rotation
        Bitmap rbitmap;
        q.a_2 bitmapRef = this.bitmapRef;
        rbitmap = photo.a;
        int width = photo.a.getWidth();
        int height = photo.a.getHeight();
        int angle = photo.b;
        Matrix matrix = new Matrix();
        // Front camera images get a vertical flip before rotation.
        if (i.a(this.facing, CameraController.CameraFacing.CameraFacingOption.FRONT)) {
            matrix.preScale(1, -1);
        }
        LogKt.logToCrashlytics(matrix, "Rotation " + angle);
        // Rotates by the negative reported angle to cancel the stored orientation.
        matrix.postRotate((float) (-angle));

        // The filter flag enables bilinear filtering while rotating.
        bitmapRef.a = Bitmap.createBitmap(rbitmap, 0, 0, width, height, matrix, true);
        this.timingLogger.recordStep("saving file");
        q.a_2 bitmapRef2 = this.bitmapRef;
        ImageSaver.ImageProcessor defaultProcessor = ImageSaver.defaultProcessor;
        Bitmap bitmapCopy = (Bitmap) this.bitmapRef.a;
        if (bitmapCopy == null) {
            i.a();
        }
        // Mask 6 crops to the segmenter's default input width and height. The rotated bitmap is
        // recycled by centerCrop.
        bitmapRef2.a = ImageSaver.ImageProcessor.centerCrop$default(defaultProcessor, bitmapCopy, 0, 0, 6, null);
        ImageSaver.ImageProcessor defaultProcessor2 = ImageSaver.defaultProcessor;
        Bitmap bitmapSave = (Bitmap) this.bitmapRef.a;
        if (bitmapSave == null) {
            i.a();
        }
        // Writes the cropped JPEG into the file given to processAndSave and returns its file URI.
        Uri result = defaultProcessor2.saveBitmap(saveFile, bitmapSave);
        this.timingLogger.printSummary();
        return result;
    }
}
