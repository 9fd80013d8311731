package com.syviza.teleport.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.syviza.teleport.util.misc.LogKt;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a photo blurred. The photo is kept scaled down, so blurring again with another radius is
 * quick; the blurred bitmap is what the screen shows and what a blend uses as background.
 */
public class BlurImageView extends AppCompatImageView {
    /** The longer side of the kept photo, in pixels. */
    private static final int MAX_SIDE = 320;

    private int blurRadius = 10;
    private Bitmap source;
    private Bitmap blurBitmap;

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    /** Loads the photo and shows it blurred with the current radius. */
    public void setBlurBitmap(Uri uri) {
        Bitmap photo;
        try (InputStream stream = getContext().getContentResolver().openInputStream(uri)) {
            photo = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            LogKt.logException(this, "Cannot read " + uri, e);
            return;
        }
        // decodeStream returns null for data it cannot decode.
        if (photo == null) {
            LogKt.logToCrashlytics(this, "Not an image: " + uri);
            return;
        }
        // Only shrinks, never enlarges. Example: 1280x960 gives scale 0.25 and keeps 320x240; a
        // 200x100 photo keeps scale 1.
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(photo.getWidth(), photo.getHeight()));
        // Each side is at least 1: 10000x10 scales to 320x0.32, which rounds to 0 and is raised to
        // 1.
        source = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
                Math.max(1, Math.round(photo.getHeight() * scale)), true);
        blur();
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        // Before any photo is loaded only the radius is kept, and the next load uses it.
        if (source != null) {
            blur();
        }
    }

    private void blur() {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Radius 0 or below shows the scaled photo unblurred.
        if (blurRadius > 0) {
            int[] rows = new int[pixels.length];
            // A horizontal pass into rows, then a vertical pass back into pixels. Together they
            // average a (2r+1) by (2r+1) box.
            boxBlur(pixels, rows, width, height, 1, width);
            boxBlur(rows, pixels, height, width, width, 1);
        }
        blurBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        setImageBitmap(blurBitmap);
    }

    /**
     * One pass of a box blur: each pixel becomes the mean of the pixels within the radius along
     * lines of the given length, neighbours step apart and lines lineStep apart.
     */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                // The window is clipped at the edges, and n counts only pixels inside it: i = 0
                // with radius 10 averages 11 pixels.
                int from = Math.max(0, i - blurRadius);
                int to = Math.min(length - 1, i + blurRadius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = from; k <= to; k++) {
                    int color = in[base + k * step];
                    // The unsigned shift keeps alpha in 0 to 255 instead of carrying the sign bit.
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                }
                int n = to - from + 1;
                // Integer division truncates each channel mean.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
