/*
 * Checks FilterPresenter's rules against a real filter screen. Before each test the screen is
 * opened with a 600x800 photo and its segmentation job is run, and a second presenter is attached
 * to that screen's activity with the same photo. The tests drive this presenter directly through
 * page changes, background, hair, skin and collage choices, merges and crop results. They then
 * read back the activity's background drawable, the menu's visibility, the service intents the app
 * was asked to start, and the paths and files mergeImage produces. The collage ordering test uses
 * only BackgroundRepository and counts how often each list of cells is drawn.
 */
package com.syviza.teleport.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.syviza.teleport.AppTestCase;
import com.syviza.teleport.filters.Filter;
import com.syviza.teleport.util.AppPrefs;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

/** The presenter's rules, with the filter screen as its view. */
public class FilterPresenterTest extends AppTestCase {
    private FilterScreen screen;
    private FilterPresenter presenter;

    @Before
    public void openScreen() throws Exception {
        screen = new FilterScreen(app, photo(600, 800, 0xffff0000, 0xff0000ff));
        // The screen's own job is run and the started services are cleared, so later
        // getNextStartedService checks see only jobs that the presenter under test asks for.
        screen.runService();
        shadowOf(app).clearStartedServices();
        // This presenter has its own CompositeDisposable and BackgroundRepository but acts on the
        // screen's activity, so its choices show up in that activity's views.
        presenter = new FilterPresenter(screen.activity, new CompositeDisposable(),
                new BackgroundRepository(app.getResources(), app.getPackageName()));
        presenter.attach(screen.activity);
        presenter.setImageUri(screen.photo);
    }

    /**
     * The cast fails the test unless the background view's drawable is a Filter.
     */
    private Filter background() {
        return (Filter) screen.activity.getBackground().getBackground();
    }

    @Test
    public void aPageAppliesOnlyWhenItChangesOrIsForced() {
        // Background item 2 is named City; page 0 then shows it, and forcing page 0 again must
        // leave it in place.
        presenter.selectBackground(presenter.getBackgroundItems().get(2));
        presenter.onPageChanged(0, false);
        assertEquals("City", background().getName());
        presenter.onPageChanged(0, true);
        assertEquals("the chosen background stays", "City", background().getName());

        // Page 7 hides the menu, and page 3 only makes it visible again, keeping the background
        // and starting no service job.
        presenter.onPageChanged(7, false);
        assertEquals(View.GONE, screen.binding.menu.getVisibility());
        presenter.onPageChanged(3, false);
        assertEquals("an unknown page only resets", View.VISIBLE, screen.binding.menu.getVisibility());
        assertEquals("City", background().getName());
        assertNull(shadowOf(app).getNextStartedService());

        // Page 2 swaps the background for one whose name is empty.
        presenter.onPageChanged(2, false);
        assertEquals("", background().getName());
    }

    @Test
    public void historyFollowsThePage() {
        // The history is per page: page 4 records applied hair colours, pages 5 and 6 hand back
        // the two collage lists themselves, and page 8 starts empty.
        presenter.setFilterType(4);
        assertTrue(presenter.getHistory().isEmpty());
        Filter brown = presenter.getHairColorItems().get(2);
        presenter.applyHairColor(brown);
        assertEquals(List.of(brown), presenter.getHistory());
        presenter.setFilterType(5);
        assertSame(presenter.getCollageFilters(), presenter.getHistory());
        presenter.setFilterType(6);
        assertSame(presenter.getSecondCollageFilters(), presenter.getHistory());
        presenter.setFilterType(8);
        assertTrue(presenter.getHistory().isEmpty());
    }

    @Test
    public void mergeReusesTheSharedFileButAlwaysRendersASave() {
        new AppPrefs(app).setHashtagDialogShown(true);
        // An all-zero 960x1200 array gives the merge a person layer to blend.
        presenter.setPersonPixels(new int[960 * 1200]);
        presenter.share();
        // With nothing changed, two merges for sharing return the same path, while a merge for
        // saving renders a separate non-empty file.
        String shared = presenter.mergeImage(false).blockingGet();
        assertEquals(shared, presenter.mergeImage(false).blockingGet());
        String saved = presenter.mergeImage(true).blockingGet();
        assertNotEquals(shared, saved);
        assertTrue(new File(saved).length() > 0);

        presenter.selectBackground(presenter.getBackgroundItems().get(1));
        assertNotEquals("a new background renders again", shared, presenter.mergeImage(false).blockingGet());
    }

    @Test
    public void hairPagesSaveThePreviewAndOtherPagesNeedTheBlendInputs() {
        presenter.setFilterType(4);
        // On the hair page with no preview image set, the merge fails with this message.
        assertEquals("no preview, nothing to share", "Image isn't ready",
                presenter.mergeImage(false).test().errors().get(0).getMessage());
        presenter.setImage(Bitmap.createBitmap(960, 1200, Bitmap.Config.ARGB_8888));
        assertTrue(new File(presenter.mergeImage(false).blockingGet()).length() > 0);

        // Page 0 still fails with the same message even with an image set, because no person
        // pixels were given on this run.
        presenter.setFilterType(0);
        Throwable error = presenter.mergeImage(false).test().errors().get(0);
        assertEquals("Image isn't ready", error.getMessage());
    }

    @Test
    public void aNewColourOrCropIsRenderedForTheNextShare() throws Exception {
        new AppPrefs(app).setHashtagDialogShown(true);
        presenter.setImage(Bitmap.createBitmap(960, 1200, Bitmap.Config.ARGB_8888));
        presenter.setFilterType(4);
        presenter.share();
        String shared = presenter.mergeImage(false).blockingGet();
        // Each change below (hair colour on page 4, skin colour on page 8, crop on page 2) must
        // give the next share merge a new path.
        presenter.applyHairColor(presenter.getHairColorItems().get(3));
        assertNotEquals("another hair colour", shared, presenter.mergeImage(false).blockingGet());

        presenter.setFilterType(8);
        presenter.share();
        shared = presenter.mergeImage(false).blockingGet();
        presenter.applySkinColor(presenter.getSkinColorItems().get(1));
        assertNotEquals("another skin colour", shared, presenter.mergeImage(false).blockingGet());

        presenter.setFilterType(2);
        presenter.setPersonPixels(new int[960 * 1200]);
        presenter.share();
        shared = presenter.mergeImage(false).blockingGet();
        // A UCrop result with RESULT_OK and a new 300x400 output photo counts as a new crop.
        presenter.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, photo(300, 400, 0xff00ff00, 0xff0000ff)));
        assertNotEquals("a new crop", shared, presenter.mergeImage(false).blockingGet());
    }

    @Test
    public void collageCellsStartInEveryOrderAlike() {
        BackgroundRepository colours = new BackgroundRepository(app.getResources(), app.getPackageName());
        // Lists make usable keys because List equality and hash codes compare elements in order,
        // so each distinct order is counted once.
        Map<List<Filter>, Integer> orders = new HashMap<>();
        // 24000 draws spread evenly over 24 orders give 1000 each. The 800 to 1200 bounds lie
        // about six 32-draw deviations away, so a fair draw all but never fails.
        for (int i = 0; i < 24000; i++) {
            orders.merge(colours.selectByLayout(2), 1, Integer::sum);
        }
        // All 24 distinct lists must have come up at least once.
        assertEquals(24, orders.size());
        for (int count : orders.values()) {
            // 1000 each on average, give or take 32
            assertTrue("an order drawn " + count + " times", count > 800 && count < 1200);
        }
    }

    @Test
    public void aCollageCellChangesOnlyToAnotherColourOfAnExistingCell() {
        presenter.setFilterType(5);
        Filter black = presenter.getHairColorItems().get(0);
        presenter.onCollageFilterSelected(black);
        assertNull("no cells yet", shadowOf(app).getNextStartedService());

        presenter.onHairCollage(2);
        // The job started by the collage request itself is cleared, so only the selections that
        // follow are checked.
        shadowOf(app).clearStartedServices();
        List<Filter> cells = presenter.getCollageFilters();
        // Index 4 is out of range, and picking cell 1's own colour is no change; neither may start
        // a job.
        presenter.setSelectedIndex(4);
        presenter.onCollageFilterSelected(black);
        presenter.setSelectedIndex(1);
        presenter.onCollageFilterSelected(cells.get(1));
        assertNull("out of range or the same colour", shadowOf(app).getNextStartedService());

        presenter.onCollageFilterSelected(black);
        // The list fetched earlier now holds black at index 1, so the presenter changed that same
        // list.
        assertSame(black, cells.get(1));
        assertEquals("haircolorcollage", shadowOf(app).getNextStartedService().getStringExtra("jobType"));
    }
}
