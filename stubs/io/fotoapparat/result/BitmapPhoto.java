// Stand-in for the Fotoapparat camera library (a device; not served): a taken picture and the
// rotation the sensor reports for it.
package io.fotoapparat.result;

import android.graphics.Bitmap;

public class BitmapPhoto {
    public final Bitmap bitmap;
    public final int rotationDegrees;

    public BitmapPhoto(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }
}
