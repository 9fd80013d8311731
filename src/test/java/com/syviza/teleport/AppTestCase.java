package com.syviza.teleport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import com.syviza.teleport.service.ImageProcessingSerivce;
import com.syviza.teleport.util.segmentation.Segmenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The app as Robolectric starts it from the manifest. Background schedulers run in place, so a
 * job's work is done when the call that starts it returns; the main thread is Robolectric's
 * looper. An error no code handles fails the test: the app's crash screen would end the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected TeleportApp app;
    /**
     * Handlers may add errors from other threads while the test thread reads the list.
     */
    private final List<Throwable> unhandled = new CopyOnWriteArrayList<>();

    @Before
    public void startApp() throws ReflectiveOperationException {
        // Collects uncaught errors instead of leaving them to the crash screen.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> unhandled.add(error));
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // Trampoline runs the work on the calling thread before the call returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        app = (TeleportApp) RuntimeEnvironment.getApplication();
        // Companion state lives as long as the JVM, so each test starts from empty.
        TeleportApp.Companion.clearAll();
        ImageProcessingSerivce.Companion.setProcessing(false);
        // FileProvider keeps the storage folders of the first test that shared a file
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @After
    public void resetSchedulers() {
        // The hooks are reset before the check, so a failing test leaves none of them to the next
        // one.
        RxJavaPlugins.reset();
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (!unhandled.isEmpty()) {
            // The first error is reported as the cause.
            throw new AssertionError("Unhandled error", unhandled.get(0));
        }
    }

    /** The DI as built constructs a Segmenter, which the model check refuses (README). */
    protected static void assertStoppedByTheModelCheck(Runnable start) {
        // A refusal counts only if a Segmenter frame is in the thrown exception's own trace;
        // frames of its causes are not looked at. Starting without an error fails as well.
        try {
            start.run();
        } catch (RuntimeException refused) {
            for (StackTraceElement frame : refused.getStackTrace()) {
                if (frame.getClassName().equals(Segmenter.class.getName())) {
                    return;
                }
            }
            throw new AssertionError("Stopped elsewhere", refused);
        }
        throw new AssertionError("Started without the model");
    }

    /** A touch, as a finger gives it: a disabled view takes no click from it. */
    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // x and y are fractions of the view's size, 0.5 being the middle.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() * x, view.getHeight() * y, 0));
        }
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A JPEG photo in the app's cache: the top half in one colour, the bottom half in another. */
    protected Uri photo(int width, int height, int top, int bottom) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled with the bottom colour first, and the loop then paints rows 0
        // to height / 2 - 1 (0 to 39 for height 80). With an odd height the middle row stays in
        // the bottom colour.
        bitmap.eraseColor(bottom);
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, top);
            }
        }
        File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so the tests compare colours against margins rather than exact
            // values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }
}
