/*
 * Tests FilterActivity through FilterScreen, opened on a 600x800 photo that is red on top and blue
 * below. The page indexes used here map to screens as follows: 0 shows the menu, 1 backgrounds
 * with a blur slider, 2 a gallery picker, 4 hair colours, 5 and 6 collages in 2x2 and 3x3 grids, 7
 * the ad, 8 skin colour. Jobs go to the service as intents keyed by "jobType", and results come
 * back as broadcasts with the same key.
 */
package com.syviza.teleport.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.SeekBar;

import com.github.clans.fab.FloatingActionButton;
import com.syviza.backgrounds.R;
import com.syviza.teleport.AppTestCase;
import com.syviza.teleport.TeleportApp;
import com.syviza.teleport.filters.Filter;
import com.syviza.teleport.util.AppPrefs;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilterActivityTest extends AppTestCase {
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;
    private static final int GREEN = 0xff00ff00;

    private FilterScreen open() throws Exception {
        return new FilterScreen(app, photo(600, 800, RED, BLUE));
    }

    /**
     * This assumes the view holds a BitmapDrawable; any other drawable fails the cast.
     */
    private static Bitmap shown(android.widget.ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Bitmap decode(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private List<Filter> hairColors() {
        // A new repository is built from the app's resources; its order must match the colour
        // page's items, since tapItem(3) is checked against get(3).
        return new BackgroundRepository(app.getResources(), app.getPackageName()).getHairColorItems();
    }

    @Test
    public void openingShowsThePhotoBlurredWhileTheServiceSegmentsIt() throws Exception {
        FilterScreen screen = open();
        Bitmap blurred = screen.binding.backgroundImage.getBlurBitmap();
        assertSame(blurred, shown(screen.binding.backgroundImage));
        // The top corner lies well inside the red half, so it stays red after the blur.
        int corner = blurred.getPixel(0, 0);
        assertTrue(Color.red(corner) > 200 && Color.blue(corner) < 50);
        // The middle lies on the red/blue boundary, so the blur mixes the two colours and both
        // channels are above 40.
        int middle = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        assertTrue(Color.red(middle) > 40 && Color.blue(middle) > 40);
        assertEquals(View.VISIBLE, screen.binding.overlay.getVisibility());
        assertTrue(screen.binding.progressLayout.isClickable());

        // Opening the screen starts a segmentation job for the opened photo.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals("segmentation", job.getStringExtra("jobType"));
        assertEquals(screen.photo, job.getParcelableExtra("uri"));

        Intent finished = new Intent().putExtra("jobType", "segmentation").putExtra("execTime", 5L);
        // A broadcast sent while the screen is paused is not delivered; the same intent sent after
        // resume hides the overlay.
        screen.controller.pause();
        screen.broadcast(finished);
        assertEquals("not delivered while paused", View.VISIBLE, screen.binding.overlay.getVisibility());
        screen.controller.resume();
        screen.broadcast(finished);
        assertEquals(View.GONE, screen.binding.overlay.getVisibility());
    }

    @Test
    public void serviceResultsReachTheScreen() throws Exception {
        FilterScreen screen = open();
        Uri source = photo(300, 400, GREEN, GREEN);
        // A segmentation result carrying "tempFile" replaces the blurred source: a green photo
        // turns the corner green.
        screen.broadcast(new Intent().putExtra("jobType", "segmentation").putExtra("tempFile", source));
        int fromSource = screen.binding.backgroundImage.getBlurBitmap().getPixel(0, 0);
        assertTrue(Color.green(fromSource) > 200 && Color.red(fromSource) < 50);

        Bitmap person = Bitmap.createBitmap(960, 1200, Bitmap.Config.ARGB_8888);
        // The pixel array and the 960x1200 result bitmap are placed on TeleportApp before the
        // broadcast; the screen shows that same bitmap instance and picks "Beach" as the default
        // background.
        TeleportApp.setPixels(new int[960 * 1280]);
        TeleportApp.setResultBitmap(person);
        screen.broadcast(new Intent().putExtra("jobType", "segmentation").putExtra("execTime", 1200L));
        assertSame(person, shown(screen.binding.collageImage));
        assertEquals(View.GONE, screen.binding.overlay.getVisibility());
        assertEquals("Beach", ((Filter) screen.activity.getBackground().getBackground()).getName());

        Bitmap recoloured = Bitmap.createBitmap(960, 1200, Bitmap.Config.ARGB_8888);
        // A hair colour result carries its bitmap in "dstBmp", and that same instance is shown.
        screen.broadcast(new Intent().putExtra("jobType", "haircolor").putExtra("dstBmp", recoloured));
        assertSame(recoloured, shown(screen.binding.collageImage));
    }

    @Test
    public void aTappedBackgroundBecomesTheBackground() throws Exception {
        FilterScreen screen = open();
        // Later tests call runService before using the pages; as 699 shows, it returns the started
        // job intent.
        screen.runService();
        screen.tapItem(1);
        // Item 1 on the background page is "Forest", and its selected icon becomes visible.
        assertEquals("Forest", ((Filter) screen.activity.getBackground().getBackground()).getName());
        FilterItemView forest = (FilterItemView) screen.page(android.support.v7.widget.RecyclerView.class)
                .findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, forest.getBinding().selectedIcon.getVisibility());
        // bg_2 is a dark green
        Bitmap drawn = FilterScreen.drawnOnceGlideLoads(screen.binding.backgroundImage);
        int middle = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        assertTrue(Color.green(middle) > 100 && Color.red(middle) < 80 && Color.blue(middle) < 80);
    }

    @Test
    public void theBlurSliderBlursTheBackgroundAgain() throws Exception {
        FilterScreen screen = open();
        screen.runService();
        screen.select(1);
        assertTrue(screen.activity.getBackground() != null && screen.binding.backgroundImage.getBlurBitmap() != null);
        Bitmap before = screen.binding.backgroundImage.getBlurBitmap();
        // Progress 20 sets the blur radius to 20 and produces a new blurred bitmap instead of
        // reusing the old one.
        screen.page(SeekBar.class).setProgress(20);
        assertEquals(20, screen.binding.backgroundImage.getBlurRadius());
        assertNotSame(before, screen.binding.backgroundImage.getBlurBitmap());
    }

    @Test
    public void aGalleryPhotoIsCroppedIntoTheBackground() throws Exception {
        FilterScreen screen = open();
        screen.runService();
        screen.select(2);
        // Clicking the gallery page opens a chooser for a picture.
        screen.page(View.class).performClick();
        ShadowActivity shadow = shadowOf(screen.activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        Uri picked = photo(300, 400, GREEN, GREEN);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        Uri cropped = photo(300, 400, GREEN, BLUE);
        // The cropped photo, green above blue, becomes the background; it is checked at a quarter
        // and at three quarters of the height.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertEquals(cropped, screen.activity.getBackground().getBackground());
        Bitmap drawn = FilterScreen.drawnOnceGlideLoads(screen.binding.backgroundImage);
        int top = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 4);
        int bottom = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() * 3 / 4);
        assertTrue(Color.green(top) > 200 && Color.blue(top) < 50);
        assertTrue(Color.blue(bottom) > 200 && Color.green(bottom) < 50);
    }

    @Test
    public void colourPagesStartTheServiceWithTheTappedFilter() throws Exception {
        FilterScreen screen = open();
        screen.runService();
        List<Filter> hair = hairColors();

        screen.select(4);
        screen.tapItem(3);
        Intent hairJob = screen.runService();
        assertEquals("haircolor", hairJob.getStringExtra("jobType"));
        // Mean and std are compared with a delta of 0, so they must match the repository's item 3
        // exactly.
        assertArrayEquals(hair.get(3).getMean(), hairJob.getFloatArrayExtra("filter_mean"), 0f);
        assertArrayEquals(hair.get(3).getStd(), hairJob.getFloatArrayExtra("filter_std"), 0f);
        assertEquals(960, shown(screen.binding.collageImage).getWidth());
        assertEquals(View.GONE, screen.binding.overlay.getVisibility());

        // Selecting the skin page alone starts a skin colour job with the first skin item;
        // clearing the started services keeps later reads to new starts only.
        screen.select(8);
        Filter skin = new BackgroundRepository(app.getResources(), app.getPackageName()).getSkinColorItems().get(0);
        Intent skinJob = shadowOf(app).getNextStartedService();
        shadowOf(app).clearStartedServices();
        assertEquals("skincolor", skinJob.getStringExtra("jobType"));
        assertArrayEquals(skin.getMean(), skinJob.getFloatArrayExtra("filter_mean"), 0f);

        for (int grid : new int[]{2, 3}) {
            screen.select(grid == 2 ? 5 : 6);
            Intent collage = shadowOf(app).getNextStartedService();
            assertEquals("haircolorcollage", collage.getStringExtra("jobType"));
            // Each cell takes four floats, so a 2x2 grid sends 16 and a 3x3 grid sends 36.
            assertEquals(4 * grid * grid, collage.getFloatArrayExtra("filter_mean").length);

            // The last cell, then a colour that no collage starts with
            tap(screen.binding.collageImage, 0.99f, 0.99f);
            screen.tapItem(0);
            float[] means = shadowOf(app).getNextStartedService().getFloatArrayExtra("filter_mean");
            float[] lastCell = new float[]{means[means.length - 4], means[means.length - 3], means[means.length - 2]};
            assertArrayEquals(hair.get(0).getMean(), lastCell, 0f);
            shadowOf(app).clearStartedServices();
        }
    }

    @Test
    public void theAdPageShowsTheAdAndHidesTheShareMenu() throws Exception {
        FilterScreen screen = open();
        screen.runService();
        screen.select(7);
        assertEquals(View.GONE, screen.binding.menu.getVisibility());
        // The ad page hides the share menu and shows the ad drawable; page 0 shows the menu again.
        assertEquals(R.drawable.ad_image, shadowOf(screen.binding.collageImage.getDrawable()).getCreatedFromResId());
        screen.select(0);
        assertEquals(View.VISIBLE, screen.binding.menu.getVisibility());
    }

    @Test
    public void sharingAsksForTheHashtagOnceThenSharesTheBlendToTheApp() throws Exception {
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.name = "com.instagram.share.handleractivity.ShareHandlerActivity";
        instagram.activityInfo.packageName = "com.instagram.android";
        // Registers one resolver for JPEG sends, so the package manager finds that share target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), instagram);
        FilterScreen screen = open();
        screen.runService();

        screen.binding.fabInstagram.performClick();
        FilterScreen.idle();
        // The first share opens the hashtag dialog instead of sharing; its button continues the
        // share.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        screen.activity.findViewById(R.id.button).performClick();
        FilterScreen.idle();
        Intent share = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI comes from the app's FileProvider and points at the first file in the
        // external "Teleport" folder, 1200 pixels high like the result.
        assertEquals("com.syviza.backgrounds.files", stream.getAuthority());
        File[] written = new File(Environment.getExternalStorageDirectory(), "Teleport").listFiles();
        assertEquals(FileProvider.getUriForFile(app, "com.syviza.backgrounds.files", written[0]), stream);
        assertEquals(1200, decode(written[0]).getHeight());

        // Facebook: no dialog this time, and no such app is installed
        int fragments = screen.activity.getSupportFragmentManager().getFragments().size();
        fab(screen, R.string.share_facebook).performClick();
        FilterScreen.idle();
        assertEquals(fragments, screen.activity.getSupportFragmentManager().getFragments().size());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    /**
     * Finds a menu button by its label text, and fails if there is none.
     */
    private static FloatingActionButton fab(FilterScreen screen, int label) {
        for (int i = 0; i < screen.binding.menu.getChildCount(); i++) {
            View child = screen.binding.menu.getChildAt(i);
            if (child instanceof FloatingActionButton && screen.activity.getString(label).equals(((FloatingActionButton) child).getLabelText())) {
                return (FloatingActionButton) child;
            }
        }
        throw new AssertionError("No button " + screen.activity.getString(label));
    }

    @Test
    public void savingWritesTheFullImageToPicturesAndSaysSo() throws Exception {
        // Marks the hashtag dialog as already shown before the screen opens.
        new AppPrefs(app).setHashtagDialogShown(true);
        FilterScreen screen = open();
        screen.runService();
        fab(screen, R.string.save).performClick();
        FilterScreen.idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Intent scan = null;
        // The last media scan broadcast is kept; if there is none, scan stays null and 796 throws.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())) {
                scan = broadcast;
            }
        }
        File saved = new File(scan.getData().getPath());
        // The name begins with "img_" and the date as yyyyMMdd in the US locale; the file sits in
        // Pictures/Teleport and is 960x1200.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        assertTrue("the name carries the day", saved.getName().startsWith("img_" + today));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Teleport"), saved.getParentFile());
        Bitmap image = decode(saved);
        assertEquals(960, image.getWidth());
        assertEquals(1200, image.getHeight());
    }

    @Test
    public void backAndCloseLeaveUnlessBusy() throws Exception {
        FilterScreen screen = open();
        // Back does nothing while the segmentation job is still pending.
        screen.activity.onBackPressed();
        assertFalse(screen.activity.isFinishing());

        screen.runService();
        assertNotNull(TeleportApp.getPixels());
        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its "Close" content description; closing finishes the
        // screen and clears the app's pixels and result bitmap.
        screen.activity.findViewById(R.id.image_layout).findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        assertTrue(screen.activity.isFinishing());
        assertNull(TeleportApp.getPixels());
        assertNull(TeleportApp.getResultBitmap());
    }
}
