/*
 * Tests CameraActivity under Robolectric. One test confirms that the screen, built with the app's
 * own injectors, stops inside Segmenter. The others install BehindModelCheck's injectors first,
 * press the screen's buttons, and check the intent of the activity started next. The main looper
 * is idled wherever a click leaves posted work, and permissions must be granted before building
 * the screen for tests that expect the camera to work.
 */
package com.syviza.teleport.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syviza.backgrounds.R;
import com.syviza.teleport.AppTestCase;
import com.syviza.teleport.BehindModelCheck;
import com.syviza.teleport.databinding.ActivityCameraBinding;
import com.syviza.teleport.filter.FilterActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;
import java.time.Duration;

public class CameraActivityTest extends AppTestCase {

    /**
     * Injectors are installed before the build so that CameraActivity's injection does not reach
     * the model check.
     */
    private CameraActivity open() throws ReflectiveOperationException {
        BehindModelCheck.install(app);
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    private static ActivityCameraBinding binding(Activity activity) {
        // The data binding is looked up from its root view, the camera view.
        return DataBindingUtil.findBinding(activity.findViewById(R.id.camera_view));
    }

    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Robolectric removes each started intent as it is read, so successive calls see
        // successive starts; this returns null when nothing is waiting.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theModelCheckStopsTheScreenWithTheDependenciesAsBuilt() {
        // No injectors are installed here, so the app's own injectors run.
        assertStoppedByTheModelCheck(() -> Robolectric.buildActivity(CameraActivity.class).setup());
    }

    @Test
    public void aDeniedPermissionShowsTheHintWhoseActionAsksAgain() throws Exception {
        // No permission is granted, so the permission hint appears in a snackbar.
        CameraActivity activity = open();
        TextView hint = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.permission_hint), hint.getText().toString());
        binding(activity).shutterButton.performClick();
        // Without the camera permission, the shutter starts nothing.
        assertNull("no picture without the camera", nextActivity(activity));

        grantPermissions();
        // The snackbar action asks again; idling lets the posted work run now that the permissions
        // are granted.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test enables the shutter itself before clicking it.
        binding(activity).shutterButton.setEnabled(true);
        binding(activity).shutterButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FilterActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void theShutterSavesThePhotoAndOpensTheFilterScreenWithIt() throws Exception {
        grantPermissions();
        BehindModelCheck.install(app);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        binding(activity).shutterButton.performClick();
        // The shutter is already disabled right after the click, before the looper runs the posted
        // work.
        assertFalse(binding(activity).shutterButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();

        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        Uri saved = filter.getParcelableExtra(FilterActivity.Companion.getSourceType());
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        Bitmap photo = BitmapFactory.decodeStream(new FileInputStream(saved.getPath()), null, jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        // The saved photo is a 960x1280 JPEG.
        assertEquals(960, photo.getWidth());
        assertEquals(1280, photo.getHeight());

        // Back from the filter screen, the shutter takes another photo
        controller.pause().stop().restart().start().resume();
        // A tap goes through touch dispatch, so it starts a capture only if the shutter was
        // enabled again.
        tap(binding(activity).shutterButton, 0.5f, 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FilterActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void flashCyclesItsModesAndTheFrontCameraFlashesTheScreen() throws Exception {
        grantPermissions();
        CameraActivity activity = open();
        ActivityCameraBinding binding = binding(activity);
        // From the starting mode, clicks cycle on, then auto, then (at 480) off.
        binding.flashButton.performClick();
        assertEquals("Flash: on", binding.flashButton.getText().toString());
        binding.flashButton.performClick();
        assertEquals("Flash: auto", binding.flashButton.getText().toString());

        binding.switchButton.performClick();
        assertEquals(CameraController.CameraFacing.CameraFacingOption.FRONT, activity.getFacing());
        binding.shutterButton.performClick();
        // With the front camera and flash on auto, the shutter first shows the flash emulator view
        // and starts nothing; one second later the view is gone and the filter screen has started.
        assertEquals(View.VISIBLE, binding.flashEmulator.getVisibility());
        assertNull(nextActivity(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, binding.flashEmulator.getVisibility());
        assertEquals(FilterActivity.class.getName(), nextActivity(activity));

        binding.flashButton.performClick();
        assertEquals("Flash: off", binding.flashButton.getText().toString());
        binding.switchButton.performClick();
        // Switching a second time brings back the back camera.
        assertEquals(CameraController.CameraFacing.CameraFacingOption.BACK, activity.getFacing());
    }

    @Test
    public void aPickedPhotoIsCroppedThenFiltered() throws Exception {
        grantPermissions();
        CameraActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        binding(activity).galleryButton.performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        // A cancelled pick starts no crop.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());

        Uri picked = photo(600, 800, 0xffff0000, 0xff0000ff);
        // A picked 600x800 photo is sent to the crop screen as its input, with UCrop's request
        // code.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop's output URI becomes the filter screen's source.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        Intent filter = shadow.getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(cropped, filter.getParcelableExtra(FilterActivity.Companion.getSourceType()));
    }

    @Test
    public void settingsOpensTheSystemPageOfThisApp() throws Exception {
        CameraActivity activity = open();
        binding(activity).settingsButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is the package URI of this app's own package.
        assertEquals(Uri.parse("package:com.syviza.backgrounds"), settings.getData());
    }
}
