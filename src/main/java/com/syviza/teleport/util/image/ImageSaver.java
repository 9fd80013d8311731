/*
 * Bitmap helpers for the capture and collage flow, reached through the single defaultProcessor
 * instance. processAndSave wraps a camera photo in an Observable whose map step,
 * SaveImageFunction, orients it, crops it with centerCrop and writes it as JPEG via saveBitmap.
 * decodeScaledBitmap and loadImageAsync read an image from a content Uri scaled toward the
 * segmenter's input width, while composeCollage and overlayLogo draw onto a new bitmap of the
 * segmenter's output size. The $default methods take width and height from Segmenter wherever a
 * mask bit is set.
 */
package com.syviza.teleport.util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.syviza.teleport.camera.CameraController;
import com.syviza.teleport.util.misc.LogKt;
import com.syviza.teleport.util.misc.TimingLogger;
import com.syviza.teleport.util.segmentation.Segmenter;
import com.syviza.teleport.util.view.CollageImageView;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ImageSaver {

    public static final ImageProcessor defaultProcessor;

    public static final class ImageProcessor {

        private ImageProcessor() {

        }

        public ImageProcessor(DefaultConstructorMarker marker) {
            this();
        }

        // Uses the default input size for every size argument flagged in the mask
        public static Bitmap centerCrop$default(ImageProcessor processor, Bitmap src, int width, int height, int mask, Object obj) {
            // Bits 2 and 4 select width and height; SaveImageFunction passes mask 6, so both given
            // sizes are ignored.
            return processor.centerCrop(src, (mask & 2) != 0 ? Segmenter.Companion.getInputWidth() : width, (mask & 4) != 0 ? Segmenter.Companion.getInputHeight() : height);
        }

        /**
         * Scales so the source's shorter side matches the corresponding target side, then trims
         * the longer side evenly. Example: a 3000x5000 source to 600x800 gives scale 5, yOffset
         * round((5000-4000)/2) = 500 and xOffset 0, so source rect (0,500,3000,4500) is drawn into
         * 600x800.
         */
        public final Bitmap centerCrop(Bitmap src, int width, int height) {
            Canvas canvas;
            Intrinsics.checkParameterIsNotNull(src, "bitmap");
            Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(outputBitmap);
            // Flag 1 is Paint.ANTI_ALIAS_FLAG.
            Paint paint = new Paint(1);
            int w = src.getWidth();
            int h =src.getHeight();
            float scale;
            if (w < h) {
                scale = ((float) w) / ((float)width);
            }
            else {
                scale = ((float)h) / ((float)height);
            }
            int yOffset = Math.round(((float)(h - (height * scale))) / 2);
            int xOffset = Math.round(((float)(w - (width * scale))) / 2);

            Rect inputRect = new Rect(xOffset, yOffset, w - xOffset, h - yOffset);
            LogKt.logToCrashlytics(this, "SRcRect2 = " + inputRect.toShortString() + " " + xOffset + " " + yOffset + " " + scale);
            canvas.drawBitmap(src, (Rect) inputRect, new Rect(0, 0, width, height), paint);
            // The source is recycled here, so callers must not draw or read it after this call.
            src.recycle();
            Intrinsics.checkExpressionValueIsNotNull((Object) outputBitmap, "outputBitmap");
            return outputBitmap;
        }

        /**
         * Writes JPEG at quality 100 and returns a file Uri for it. The stream is closed once: in
         * the catch path after a failure, where a close error is dropped so the original exception
         * propagates, and otherwise in finally.
         */
        public final Uri saveBitmap(File destination, Bitmap bitmap) throws IOException {
            Intrinsics.checkParameterIsNotNull(destination, "file");
            Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
            Closeable fos = new FileOutputStream(destination);
            boolean closed = false;
            try {
                FileOutputStream bos = (FileOutputStream)fos;
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                Uri fromFile = Uri.fromFile(destination);
                Intrinsics.checkExpressionValueIsNotNull((Object) fromFile, "Uri.fromFile(file)");
                return fromFile;
            } catch (Exception e) {
                closed = true;
                try {
                    fos.close();
                } catch (Exception closeException) {
                    // the original failure is rethrown instead
                }
                throw e;
            } finally {
                if (!closed) {
                    fos.close();
                }
            }
        }

        /**
         * Returns a cold Observable: nothing is transformed or written until it is subscribed, and
         * the work runs on the subscribing thread since no scheduler is set here.
         */
        public final Observable<Uri> processAndSave(io.fotoapparat.result.BitmapPhoto photo, CameraController.CameraFacing.CameraFacingOption cameraFacingOption, File file) {
            Intrinsics.checkParameterIsNotNull(photo, "bitmap");
            Intrinsics.checkParameterIsNotNull(cameraFacingOption, "facing");
            Intrinsics.checkParameterIsNotNull(file, "file");
            TimingLogger timingLogger = LogKt.createLogger(this);
            // Holder shared with SaveImageFunction, which stores the rotated and then the cropped
            // bitmap in it.
            Ref.ObjectRef bitmapRef = new Ref.ObjectRef();
            bitmapRef.element = null;

            Observable rimage = Observable.just(photo).map((Function)new SaveImageFunction(timingLogger, file, photo, bitmapRef, cameraFacingOption));

            Intrinsics.checkExpressionValueIsNotNull((Object) rimage, "Observable.just(bitmap).…ap saveFile\n            }");
            return rimage;
        }

        /**
         * Draws the background scaled to the segmenter input size and centred on an output-size
         * canvas, then the image under the state's translation, zoom and rotation, then the logo
         * flush with the bottom-right corner.
         */
        public final Bitmap composeCollage(Bitmap background, Bitmap image, Bitmap logo, CollageImageView.CollageState state) {
            Intrinsics.checkParameterIsNotNull(background, "background");
            Intrinsics.checkParameterIsNotNull(image, "image");
            Intrinsics.checkParameterIsNotNull(logo, "logo");
            Intrinsics.checkParameterIsNotNull(state, "state");

            LogKt.logToCrashlytics(this, "Image W:" + image.getWidth() + " H:" + image.getHeight());
            LogKt.logToCrashlytics(this, "Background W:" + background.getWidth() + " H:" + background.getHeight());
            LogKt.logToCrashlytics(this, "State Zoom:" + state.getZoom() + " Rotation:" + state.getRotation() + " X:" + state.getX() + " Y:" + state.getY());

            Bitmap result = Bitmap.createBitmap(Segmenter.Companion.getOutputWidth(), Segmenter.Companion.getOutputHeight(), Bitmap.Config.ARGB_8888);
            Paint backgroundPaint = new Paint(1);
            Canvas canvas = new Canvas(result);
            // Example: a 1000x1000 output and 800x600 input give offsets 100 and 200, so the
            // background fills (100,200) to (900,800).
            float backgroundOffsetX = ((float)(result.getWidth() - Segmenter.Companion.getInputWidth())) / 2;
            float backgroundOffsetY = ((float)(result.getHeight() - Segmenter.Companion.getInputHeight())) / 2;

            LogKt.logToCrashlytics(this, "Offset " + backgroundOffsetX + " " + backgroundOffsetY);

            // The destination is the input size, centred on the canvas along both axes.
            canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), new RectF(backgroundOffsetX, backgroundOffsetY, result.getWidth() - backgroundOffsetX, result.getHeight() - backgroundOffsetY), backgroundPaint);
            // save and restore confine the transform to the image, so the logo below is drawn
            // untransformed.
            canvas.save();

            // Translate, then scale, then rotate: the image is rotated and scaled about its own
            // top-left corner, which lands at (x, y). The equality checks only skip no-op
            // transforms.
            canvas.translate(state.getX(), state.getY());
            if (state.getZoom() != 1.0f) {
                canvas.scale(state.getZoom(), state.getZoom());
            }
            if (state.getRotation() != 0f) {
                canvas.rotate(state.getRotation());
            }
            canvas.drawBitmap(image, 0f, 0f, backgroundPaint);

            canvas.restore();
            canvas.drawBitmap(logo, (float) (result.getWidth() - logo.getWidth()), (float) (result.getHeight() - logo.getHeight()), backgroundPaint);

            Intrinsics.checkExpressionValueIsNotNull((Object) result, "result");
            return result;
        }

        /**
         * Draws original at the origin of an output-size canvas and overlay at original's
         * bottom-right corner; the offsets come from original's size, not the canvas's. Example:
         * an 800x800 original and a 100x50 logo put the logo at (700,750).
         */
        public final Bitmap overlayLogo(Bitmap original, Bitmap overlay) {
            Intrinsics.checkParameterIsNotNull(original, "background");
            Intrinsics.checkParameterIsNotNull(overlay, "logo");
            Paint backgroundPaint = new Paint(1);
            Bitmap result = Bitmap.createBitmap(Segmenter.Companion.getOutputWidth(), Segmenter.Companion.getOutputHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            float backgroundOffsetX = original.getWidth() - overlay.getWidth();
            float backgroundOffsetY = original.getHeight() - overlay.getHeight();

            LogKt.logToCrashlytics(this, "Offset " + backgroundOffsetX + " " + backgroundOffsetY);

            canvas.drawBitmap(original, 0f, 0f, backgroundPaint);
            canvas.drawBitmap(overlay, backgroundOffsetX, backgroundOffsetY, backgroundPaint);

            Intrinsics.checkExpressionValueIsNotNull((Object) result, "result");
            return result;
        }

        // Uses the default input size for every size argument flagged in the mask
        public static Bitmap decodeScaledBitmap$default(ImageProcessor processor, Uri uri, ContentResolver cr, int targetWidth, int targetHeight, int mask, Object obj) throws IOException {
            // Bits 4 and 8 select width and height; loadImageAsync passes 12, so both sizes come
            // from Segmenter.
            return processor.decodeScaledBitmap(uri, cr, (mask & 4) != 0 ? Segmenter.Companion.getInputWidth() : targetWidth, (mask & 8) != 0 ? Segmenter.Companion.getInputHeight() : targetHeight);
        }

        /**
         * Two passes over the Uri: the first reads only the bounds, the second decodes with
         * inDensity set to the real width and inTargetDensity to targetWidth. BitmapFactory then
         * scales both axes by targetWidth/outWidth, keeping the aspect ratio; a 4000x3000 image
         * with targetWidth 800 decodes to 800x600.
         */
        public final Bitmap decodeScaledBitmap(Uri uri, ContentResolver cr, int targetWidth, int targetHeight) throws IOException {
            Intrinsics.checkParameterIsNotNull(uri, "imageUri");
            Intrinsics.checkParameterIsNotNull(cr, "contentResolver");
            InputStream is = cr.openInputStream(uri);
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, bitmapFactoryOptions);
            // The bounds pass consumes the stream, so it is closed and a fresh one opened for the
            // real decode.
            is.close();

            is = cr.openInputStream(uri);
            int width = bitmapFactoryOptions.outWidth;
            Bitmap result;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            options.inDensity = width;
            options.inTargetDensity = targetWidth;
            result = BitmapFactory.decodeStream(is, null, options);
            is.close();
            Intrinsics.checkExpressionValueIsNotNull((Object) result, "BitmapFactory.decodeStre…putStream, null, options)");
            return result;
        }

        // Uses the default input size for every size argument flagged in the mask
        public static Single loadImageAsync$default(ImageProcessor processor, Context context, Uri imageUri, ContentResolver cr, int targetWidth, int targetHeight, int mask, Object obj) throws IOException {
            // Bits 8 and 16 select width and height.
            return processor.loadImageAsync(context, imageUri, cr, (mask & 8) != 0 ? Segmenter.Companion.getInputWidth() : targetWidth, (mask & 0x10) != 0 ? Segmenter.Companion.getInputHeight() : targetHeight);
        }

        public final Single<Bitmap> loadImageAsync(Context context, Uri imageUri, ContentResolver cr, int targetWidth, int targetHeight) throws IOException {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(imageUri, "imageUri");
            Intrinsics.checkParameterIsNotNull(cr, "contentResolver");
            // The decode runs right here on the calling thread before Single.just wraps the
            // finished bitmap; subscribeOn only moves delivery of that ready value to the
            // computation scheduler.
            Single single = Single.just((Object)decodeScaledBitmap$default(this, imageUri, cr, 0, 0, 12, null)).subscribeOn(Schedulers.computation());
            Intrinsics.checkExpressionValueIsNotNull((Object) single, "Single.just(loadImageUri…Schedulers.computation())");
            return single;
        }

    }

    static {
        // Built once at class load; SaveImageFunction reaches the helpers through it.
        defaultProcessor = new ImageProcessor(null);
    }
}
