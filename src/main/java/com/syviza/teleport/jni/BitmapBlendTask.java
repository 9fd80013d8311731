/*
 * Composes a collage over a background held as a Bitmap and writes it to a file when run. TpBitmap
 * wraps it in a Single, so the work happens on subscription and the emitted value is the saved
 * path; an IOException from saving fails that Single.
 */
package com.syviza.teleport.jni;

import android.graphics.Bitmap;

import com.syviza.teleport.filters.Background;
import com.syviza.teleport.util.image.ImageSaver;
import com.syviza.teleport.util.view.CollageImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

final class BitmapBlendTask implements Callable {
    final String path;
    final Background background;
    final Bitmap image;
    final Bitmap logo;
    final CollageImageView.CollageState state;

    @Override
    public Object call() throws IOException {
        return saveBlend();
    }

    BitmapBlendTask(String path, Background background, Bitmap image, Bitmap logo, CollageImageView.CollageState state) {
        this.path = path;
        this.background = background;
        this.image = image;
        this.logo = logo;
        this.state = state;
    }

    public final String saveBlend() throws IOException {
        ImageSaver.ImageProcessor imageProcessor = ImageSaver.defaultProcessor;
        File file = new File(this.path);
        ImageSaver.ImageProcessor imageProcessor2 = ImageSaver.defaultProcessor;
        // The cast holds because TpBitmap only builds this task when getBackground returned a
        // Bitmap; the Background wrapper itself is stored and unwrapped here at run time.
        Bitmap bitmap = (Bitmap) this.background.getBackground();
        imageProcessor.saveBitmap(file, imageProcessor2.composeCollage(bitmap, this.image, this.logo, this.state));
        return this.path;
    }
}
