/*
 * Checks that a LabRecolorer built for 96x120 rejects a 120x96 image and a two-channel colour with
 * IllegalArgumentException. Once it has a fitting image, a mask and three-channel colours, it
 * returns a 96x120 bitmap.
 */
package com.syviza.teleport.renderscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.support.v8.renderscript.RenderScript;

import com.syviza.teleport.AppTestCase;

import org.junit.Test;

public class LabRecolorerTest extends AppTestCase {

    @Test
    public void imagesAndColoursMustFitTheBuffers() throws Throwable {
        LabRecolorer recolorer = new LabRecolorer(RenderScript.create(app), 96, 120);
        try {
            recolorer.setImage(Bitmap.createBitmap(120, 96, Bitmap.Config.ARGB_8888));
            fail("A turned image was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals("Wrong image size", expected.getMessage());
        }
        recolorer.setImage(Bitmap.createBitmap(96, 120, Bitmap.Config.ARGB_8888));
        // The mask holds one byte per pixel, 96 times 120 in all.
        recolorer.setMask(new byte[96 * 120]);
        try {
            // Only the first array is short here, and that alone makes the call fail.
            recolorer.recolor(new float[]{50f, 10f}, new float[]{5f, 5f, 5f});
            fail("A colour with two channels was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals("Array length must be 3", expected.getMessage());
        }
        Bitmap recoloured = recolorer.recolor(new float[]{50f, 10f, 20f}, new float[]{5f, 5f, 5f});
        assertEquals(96, recoloured.getWidth());
        assertEquals(120, recoloured.getHeight());
    }
}
