/*
 * Composes a collage over a background already decoded from a drawable resource and saves it,
 * emitting the file path once the write finishes; TpBitmap runs it through Single.fromCallable on
 * the computation scheduler.
 */
package com.syviza.teleport.jni;

import android.graphics.Bitmap;

import com.syviza.teleport.util.image.ImageSaver;
import com.syviza.teleport.util.view.CollageImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

final class ResourceBlendTask implements Callable {
    final String path;
    final Bitmap background;
    final Bitmap image;
    final Bitmap logo;
    final CollageImageView.CollageState state;

    @Override
    public Object call() throws IOException {
        return saveBlend();
    }

    ResourceBlendTask(String path, Bitmap background, Bitmap image, Bitmap logo, CollageImageView.CollageState state) {
        this.path = path;
        this.background = background;
        this.image = image;
        this.logo = logo;
        this.state = state;
    }

    public final String saveBlend() throws IOException {
              // Composition finishes before saving starts; a failed save throws IOException out of
              // call and no path is returned.
              ImageSaver.defaultProcessor.saveBitmap(new File(this.path),
              ImageSaver.defaultProcessor.composeCollage(background, this.image, this.logo, state));
        return this.path;
    }
}
