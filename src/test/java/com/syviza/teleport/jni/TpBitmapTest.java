/*
 * Checks TpBitmap's conversions between ARGB pixels and the float arrays used as model input and
 * output, and its blend of a front layer over several kinds of background into an image file.
 */
package com.syviza.teleport.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.syviza.backgrounds.R;
import com.syviza.teleport.AppTestCase;
import com.syviza.teleport.filter.BackgroundRepository;
import com.syviza.teleport.filters.Background;
import com.syviza.teleport.util.view.CollageImageView;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;

public class TpBitmapTest extends AppTestCase {
    private final TpBitmap tp = TpBitmap.INSTANCE;

    @Test
    public void pixelsBecomeModelInputAndOutputsBecomePixelsClamped() {
        // The fill takes three floats per pixel and drops alpha: 0xff102030 gives 16/255, 32/255,
        // 48/255, and 0x80ff0000 gives 1, 0, 0.
        assertArrayEquals(new float[]{16 / 255f, 32 / 255f, 48 / 255f, 1f, 0f, 0f},
                tp.fill(new int[]{0xff102030, 0x80ff0000}), 1e-6f);
        // The read takes four floats per pixel with alpha last and clamps: 1.2 becomes 255, 0.5
        // becomes 0x80 (127.5 rounded up), and -0.1 becomes 0, giving 0xffff8000.
        assertArrayEquals(new int[]{0xffff8000, 0x00000000},
                tp.read(new float[]{1.2f, 0.5f, -0.1f, 1f, 0f, 0f, 0f, 0f}));
        // The hair read clamps each value to one byte: -0.5 gives 0, 0.5 gives 128, and 2 gives
        // 255.
        assertArrayEquals(new byte[]{0, (byte) 128, (byte) 255},
                tp.readHair(new float[]{-0.5f, 0.5f, 2f}));
    }

    /**
     * Blends an all-zero 960x1200 front and the watermark into a temp JPEG. It checks the size and
     * that the bottom-right pixel is more than 40 bluer than the top-left one, then returns the
     * top-left pixel for the caller to test.
     */
    private int blendedCorner(Background<?> background) throws Exception {
        File out = File.createTempFile("blend", ".jpg", app.getCacheDir());
        String path = tp.blend(app, background, new int[960 * 1200], R.drawable.watermark, out.getPath(),
                new CollageImageView.CollageState(0f, 0f, 0f, 1f)).blockingGet();
        Bitmap blend;
        try (FileInputStream in = new FileInputStream(path)) {
            blend = BitmapFactory.decodeStream(in);
        }
        assertEquals(960, blend.getWidth());
        assertEquals(1200, blend.getHeight());
        int corner = blend.getPixel(10, 10);
        int logo = blend.getPixel(950, 1190);
        assertTrue("the white watermark at the bottom right", Color.blue(logo) - Color.blue(corner) > 40);
        return corner;
    }

    @Test
    public void blendsTheFrontOverEachKindOfBackground() throws Exception {
        // Repository item 0 comes out sandy, a red bitmap comes out red, and a green photo comes
        // out green.
        int sand = blendedCorner(new Background<>(new BackgroundRepository(app.getResources(), app.getPackageName())
                .getBackgroundItems().get(0), false));
        assertTrue(Color.red(sand) > 220 && Color.green(sand) > 190 && Color.blue(sand) < 190);

        Bitmap red = Bitmap.createBitmap(96, 120, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        int fromBitmap = blendedCorner(new Background<>(red, false));
        assertTrue(Color.red(fromBitmap) > 200 && Color.green(fromBitmap) < 50);

        int fromPhoto = blendedCorner(new Background<>(photo(60, 80, Color.GREEN, Color.GREEN), false));
        assertTrue(Color.green(fromPhoto) > 200 && Color.red(fromPhoto) < 50);

        // A string that is not an image makes blend return null instead of a result.
        assertNull(tp.blend(app, new Background<>("not an image", false), new int[960 * 1200], R.drawable.watermark,
                "unused", new CollageImageView.CollageState(0f, 0f, 0f, 1f)));
    }
}
