// Stand-in for the Fotoapparat camera library (a device; not served): a camera bound to a view,
// with a lens and a flash mode. There is no device here, so a picture is a plain grey landscape
// frame that the sensor reports as turned by 90 degrees, and a stopped camera takes none.
package io.fotoapparat;

import android.graphics.Bitmap;
import android.graphics.Color;

import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.view.CameraView;

public class Fotoapparat {
    private final CameraView view;
    private boolean frontCamera;
    private String flashMode = "off";
    private boolean started;

    public Fotoapparat(CameraView view, boolean frontCamera) {
        this.view = view;
        this.frontCamera = frontCamera;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void switchTo(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFlash(String mode) {
        flashMode = mode;
    }

    public String getFlash() {
        return flashMode;
    }

    public BitmapPhoto takePicture() {
        if (!started) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return new BitmapPhoto(frame, 90);
    }
}
