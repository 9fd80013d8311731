/*
 * Loads the native "tp-bitmap" library once and turns a segmented foreground pixel array plus a
 * background into a deferred save of a composed image. blend decodes the logo, foreground and
 * background on the caller's thread, picks one of three task classes by the background's runtime
 * type, and returns a Single that composes and writes the file on the computation scheduler when
 * subscribed. readAll and loadResource supply a byte read whose length is only logged, and three
 * native methods are bound to the library.
 */
package com.syviza.teleport.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.syviza.teleport.filters.Background;
import com.syviza.teleport.filters.Filter;
import com.syviza.teleport.util.misc.LogKt;
import com.syviza.teleport.util.segmentation.Segmenter;
import com.syviza.teleport.util.view.CollageImageView;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public final class TpBitmap {
    public static final TpBitmap INSTANCE = new TpBitmap();

    private TpBitmap() {
        // Runs once, when INSTANCE is created during class initialization; if the library is
        // missing the class fails to initialize and the native methods cannot be reached.
        System.loadLibrary("tp-bitmap");
    }

    public final Single<String> blend(Context context, Background<? extends Object> back, int[] front, int resourceId,
            String path, CollageImageView.CollageState state) {
        try {
            long startTime = System.currentTimeMillis();
            // Reads the raw resource; only its logged length is used.
            loadResource(context, resourceId);
            Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            // front must hold at least outputWidth times outputHeight ARGB pixels in row order,
            // for example 5000 for a 100 by 50 output, or createBitmap throws.
            Bitmap image = Bitmap.createBitmap(front, Segmenter.Companion.getOutputWidth(),
                    Segmenter.Companion.getOutputHeight(), Bitmap.Config.ARGB_8888);
            Single result = null;
            Object background = back.getBackground();
            // A Filter supplies a drawable resource id, a Bitmap is used directly, and a Uri is
            // read through the content resolver. Any other type leaves result null, so blend
            // returns null instead of a Single.
            if (background instanceof Filter) {
                Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),
                        ((Filter) back.getBackground()).getImage());
                result = Single.fromCallable((Callable) new ResourceBlendTask(path, backgroundBitmap, image, logoBitmap, state));
            } else if (background instanceof Bitmap) {
                // Passes the Background wrapper, not the Bitmap; the task unwraps and casts it
                // when run.
                result = Single.fromCallable((Callable) new BitmapBlendTask(path, back, image, logoBitmap, state));
            } else if (background instanceof Uri) {
                InputStream stream = context.getContentResolver().openInputStream((Uri) back.getBackground());
                Bitmap backgroundBitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                result = Single.fromCallable((Callable) new UriBlendTask(path, backgroundBitmap, image, logoBitmap, state));
            }
            LogKt.logToCrashlytics(this, "Blend loading " + (System.currentTimeMillis() - startTime) + "ms");
            // Subscribing triggers composition and saving; a caller that never subscribes writes
            // no file.
            return result != null ? result.subscribeOn(Schedulers.computation()) : null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final byte[] loadResource(Context context, int resourceId) throws IOException {
        InputStream stream = context.getResources().openRawResource(resourceId);
        return readAll(stream);
    }

    public final byte[] readAll(InputStream inputStream) throws IOException {
        // available() is only a starting capacity; the buffer grows as 4096-byte chunks are copied
        // until read returns -1, which also closes the stream.
        ByteArrayOutputStream os = new ByteArrayOutputStream(inputStream.available());
        byte[] buf = new byte[4096];
        while (true) {
            int len = inputStream.read(buf);
            if (len == -1) {
                inputStream.close();
                LogKt.logToCrashlytics(this, "Blending jni length " + os.size());
                byte[] byteArray = os.toByteArray();
                return byteArray;
            }
            os.write(buf, 0, len);
        }
    }

    /**
     * Bound to functions in the library loaded by the constructor; as instance methods they are
     * reachable only through INSTANCE, so the library is always loaded first.
     */
    public final native float[] fill(int[] pixels);

    public final native int[] read(float[] values);

    public final native byte[] readHair(float[] values);

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so the original Throwable propagates unchanged;
        // the RuntimeException return type lets callers write throw rethrow(...) so the compiler
        // treats the catch block as ending.
        throw (T) thrown;
    }
}
