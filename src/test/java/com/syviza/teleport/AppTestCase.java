package com.syviza.teleport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;

import com.syviza.teleport.service.ImageProcessingSerivce;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The app as Robolectric starts it from the manifest. Background schedulers run in place, so a
 * job's work is done when the call that starts it returns; the main thread is Robolectric's
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected TeleportApp app;

    @Before
    public void startApp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        app = (TeleportApp) RuntimeEnvironment.getApplication();
        TeleportApp.Companion.clearAll();
        ImageProcessingSerivce.Companion.setProcessing(false);
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A JPEG photo in the app's cache: the top half in one colour, the bottom half in another. */
    protected Uri photo(int width, int height, int top, int bottom) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(bottom);
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, top);
            }
        }
        File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }
}
