/*
 * Exercises the default ImageSaver processor: center cropping, collage and logo composition, JPEG
 * writing, and the path that stands a camera frame upright, crops it and mirrors front shots.
 * Inputs are solid-colour bitmaps marked with paint, and each test checks sizes or sampled pixels,
 * the last one by decoding what processAndSave wrote.
 */
package com.syviza.teleport.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.syviza.teleport.AppTestCase;
import com.syviza.teleport.camera.CameraController;
import com.syviza.teleport.util.view.CollageImageView;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import io.fotoapparat.result.BitmapPhoto;

public class ImageSaverTest extends AppTestCase {
    private final ImageSaver.ImageProcessor saver = ImageSaver.defaultProcessor;

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Paints a half-open rectangle: left and top are included, right and bottom are not.
     */
    private static void paint(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                bitmap.setPixel(x, y, color);
            }
        }
    }

    /**
     * Loose thresholds are used because the saved files are JPEGs, whose lossy compression shifts
     * exact colours.
     */
    private static boolean red(int color) {
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    @Test
    public void centerCropKeepsTheMiddleOfTheLongerSide() {
        Bitmap tall = filled(1000, 2000, Color.RED);
        paint(tall, 0, 500, 1000, 1500, Color.GREEN);
        // The square taken from 1000x2000 is the middle 1000x1000, rows 500 to 1500, which is
        // exactly the green band, scaled to 500x500, so both corners are green.
        Bitmap square = saver.centerCrop(tall, 500, 500);
        assertEquals(500, square.getWidth());
        assertEquals(Color.GREEN, square.getPixel(0, 0));
        assertEquals(Color.GREEN, square.getPixel(499, 499));
        assertTrue("the source is recycled", tall.isRecycled());
    }

    @Test
    public void collagePlacesThePersonByItsStateAndTheLogoInTheCorner() {
        Bitmap person = filled(10, 10, Color.RED);
        Bitmap logo = filled(20, 10, Color.WHITE);
        Bitmap collage = saver.composeCollage(filled(96, 120, Color.BLUE), person, logo,
                new CollageImageView.CollageState(100f, 50f, 0f, 2f));
        assertEquals(960, collage.getWidth());
        assertEquals(1200, collage.getHeight());
        // The 96x120 background comes out ten times larger; at scale 2 the 10x10 person becomes
        // 20x20 with its corner at (100, 50), covering x 100 to 119 and y 50 to 69, and the blue
        // probes sit just outside both corners.
        assertEquals(Color.RED, collage.getPixel(119, 69));
        assertEquals(Color.BLUE, collage.getPixel(121, 71));
        assertEquals(Color.BLUE, collage.getPixel(99, 49));
        assertEquals(Color.WHITE, collage.getPixel(959, 1199));

        Bitmap turned = saver.composeCollage(filled(96, 120, Color.BLUE), person, logo,
                new CollageImageView.CollageState(100f, 50f, 90f, 1f));
        // Turned 90 degrees about (100, 50) at scale 1, the square spans x 90 to 100 and y 50 to
        // 60, so (95, 55) is red only if the turn is applied.
        assertEquals("turned about the placed corner", Color.RED, turned.getPixel(95, 55));

        Bitmap watermarked = saver.overlayLogo(filled(960, 1200, Color.BLUE), logo);
        assertEquals(Color.WHITE, watermarked.getPixel(959, 1199));
        // The 20x10 logo covers x 940 to 959 and y 1190 to 1199, so (939, 1189) lies just beyond
        // its top left corner.
        assertEquals(Color.BLUE, watermarked.getPixel(939, 1189));
    }

    @Test
    public void saveBitmapWritesAJpegOrFails() throws IOException {
        File file = new File(app.getCacheDir(), "saved.jpg");
        assertEquals(Uri.fromFile(file), saver.saveBitmap(file, filled(40, 30, Color.RED)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(40, options.outWidth);
        try {
            saver.saveBitmap(app.getCacheDir(), filled(4, 3, Color.RED));
            fail("Saved into a folder");
        } catch (IOException expected) {
            // a folder cannot be written as a file
        }
    }

    private Bitmap saved(CameraController.CameraFacing.CameraFacingOption facing) throws IOException {
        // The sensor's landscape frame, reported as turned by 90 degrees, marked in its top left
        Bitmap frame = filled(1600, 1200, Color.GRAY);
        paint(frame, 0, 0, 200, 150, Color.RED);
        File file = File.createTempFile("shot", ".jpg", app.getCacheDir());
        Uri uri = saver.processAndSave(new BitmapPhoto(frame, 90), facing, file).blockingFirst();
        try (FileInputStream in = new FileInputStream(uri.getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void photosAreTurnedUprightCroppedAndFrontShotsMirrored() throws IOException {
        Bitmap back = saved(CameraController.CameraFacing.CameraFacingOption.BACK);
        // The 1600x1200 frame stands as 1200x1600 and comes out at 960x1280, a 0.8 scale, since
        // both are 3:4.
        assertEquals(960, back.getWidth());
        assertEquals(1280, back.getHeight());
        // The 200x150 red corner lands at the bottom left as 150x200, scaled to 120x160: x 0 to
        // 120, y 1120 to 1280, so (20, 1260) is red and (940, 1260) is not.
        assertTrue(red(back.getPixel(20, 1260)));
        assertTrue(!red(back.getPixel(940, 1260)));

        Bitmap front = saved(CameraController.CameraFacing.CameraFacingOption.FRONT);
        // Mirroring moves the mark to x 840 to 960, so the two probes swap.
        assertTrue(red(front.getPixel(940, 1260)));
        assertTrue(!red(front.getPixel(20, 1260)));
    }
}
