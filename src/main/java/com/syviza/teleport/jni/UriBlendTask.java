/*
 * Composes a collage over a background decoded from a content Uri and saves it to the given path,
 * returning that path. TpBitmap decodes the stream before creating the task, so this class holds
 * only bitmaps.
 */
package com.syviza.teleport.jni;

import android.graphics.Bitmap;

import com.syviza.teleport.util.image.ImageSaver;
import com.syviza.teleport.util.view.CollageImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

final class UriBlendTask implements Callable {
    final String path;
    final Bitmap background;
    final Bitmap image;
    final Bitmap logo;
    final CollageImageView.CollageState state;

    @Override
    public Object call() throws IOException {
        return saveBlend();
    }

    UriBlendTask(String path, Bitmap background, Bitmap image, Bitmap logo, CollageImageView.CollageState state) {
        this.path = path;
        this.background = background;
        this.image = image;
        this.logo = logo;
        this.state = state;
    }

    public final String saveBlend() throws IOException {
              // Everything used here was decoded on the thread that called blend; only composition
              // and the file write run when the Single is subscribed.
              ImageSaver.defaultProcessor.saveBitmap(new File(this.path),
              ImageSaver.defaultProcessor.composeCollage(this.background, this.image, this.logo, this.state));
        return this.path;
    }
}
