/*
 * Drives ImageProcessingSerivce the way the app starts it. Each test asks the companion for a job,
 * which records a started-service intent, and run() then builds the service with that intent,
 * starts it and idles the main looper. A receiver registered for the resize action collects the
 * local broadcasts. The tests check those broadcasts, the companion's processing flag, whether the
 * service stopped itself, and the pixels and bitmap left on TeleportApp.
 */
package com.syviza.teleport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.syviza.teleport.AppTestCase;
import com.syviza.teleport.BehindModelCheck;
import com.syviza.teleport.TeleportApp;
import com.syviza.teleport.filter.BackgroundRepository;
import com.syviza.teleport.filters.Filter;
import com.syviza.teleport.util.segmentation.Segmenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ImageProcessingSerivceTest extends AppTestCase {
    private static final ImageProcessingSerivce.Companion SERVICE = ImageProcessingSerivce.Companion;
    /**
     * Filled by the receiver in arrival order; tests clear it between jobs.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private List<Filter> hair;

    @Before
    public void listen() {
        // This one action filter also catches the colour jobs' results, which carry their kind in
        // the job-type extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(SERVICE.getActionResize()));
        // The hair colour items serve as filters for hair, skin and collage jobs alike.
        hair = new BackgroundRepository(app.getResources(), app.getPackageName()).getHairColorItems();
    }

    /** Runs the job the app last asked the service for. */
    private ImageProcessingSerivce run() {
        // Takes only the next started intent, so a test must run each job it starts before it
        // queues another.
        Intent job = shadowOf(app).getNextStartedService();
        ImageProcessingSerivce service = Robolectric.buildService(ImageProcessingSerivce.class, job).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private Bitmap recoloured() {
        // Skin and collage results are also read through here, so they must report the haircolor
        // job type too.
        Intent result = broadcasts.get(broadcasts.size() - 1);
        assertEquals("haircolor", result.getStringExtra(SERVICE.getExtraJobType()));
        return result.getParcelableExtra(SERVICE.getExtraDstBmp());
    }

    @Test
    public void segmentationKeepsTheCroppedFrameAndHandsThePersonToTheApp() throws Exception {
        BehindModelCheck.install(app);
        Uri photo = photo(1200, 800, 0xffff0000, 0xff0000ff);
        SERVICE.startResize(photo, app);
        ImageProcessingSerivce service = run();

        // The first broadcast carries the photo as the temp file, and the second reports
        // segmentation with its run time.
        assertEquals(2, broadcasts.size());
        assertEquals(photo, broadcasts.get(0).getParcelableExtra(SERVICE.getExtraTempFile()));
        assertEquals("segmentation", broadcasts.get(1).getStringExtra(SERVICE.getExtraJobType()));
        assertTrue(broadcasts.get(1).getLongExtra(SERVICE.getExtraExecTime(), -1) >= 0);
        assertFalse(SERVICE.isProcessing());
        assertTrue(shadowOf(service).isStoppedBySelf());

        int[] frame = TeleportApp.getPixels();
        assertEquals(960 * 1280, frame.length);
        // The photo fills 960x1280 red above row 640; the frame starts at row 40
        assertTrue(Color.red(frame[960 * 590]) > 200 && Color.blue(frame[960 * 590]) < 50);
        assertTrue(Color.blue(frame[960 * 610]) > 200 && Color.red(frame[960 * 610]) < 50);
        // Frame row 1200 lies past the 1200 rows the person covers, and it stays zero.
        assertEquals(0, frame[960 * 1200]);
        Bitmap person = TeleportApp.getResultBitmap();
        assertEquals(960, person.getWidth());
        assertEquals(1200, person.getHeight());
    }

    @Test
    public void colourJobsSegmentOnlyOnceAndBroadcastTheRecolouredImage() throws Exception {
        BehindModelCheck.install(app);
        Uri photo = photo(600, 800, 0xffff0000, 0xff0000ff);
        SERVICE.startHairColor(hair.get(5), photo, app);
        ImageProcessingSerivce service = run();
        // The first colour job on a new photo segments it, which shows up as the temp-file
        // broadcast.
        assertEquals("segmented first", photo, broadcasts.get(0).getParcelableExtra(SERVICE.getExtraTempFile()));
        assertEquals(1200, recoloured().getHeight());
        assertTrue(shadowOf(service).isStoppedBySelf());

        broadcasts.clear();
        SERVICE.startSkinColor(hair.get(6), photo, app);
        run();
        // The skin job on the same photo sends only its result, so segmentation is not run again.
        assertEquals("segmentation reused", 1, broadcasts.size());
        assertEquals(960, recoloured().getWidth());

        // Four and nine filters fill a 2x2 and a 3x3 grid.
        for (int cells : new int[]{4, 9}) {
            broadcasts.clear();
            SERVICE.startHairCollage(hair.subList(0, cells), photo, app);
            run();
            assertEquals(1200, recoloured().getHeight());
        }
    }

    @Test
    public void failedJobsBroadcastNoResultAndStopTheService() throws Exception {
        BehindModelCheck.install(app);
        // A null photo leaves the service not processing.
        SERVICE.startResize(null, app);
        run();
        assertFalse("no photo, no job", SERVICE.isProcessing());

        SERVICE.startResize(Uri.parse("file:///no/such/photo.jpg"), app);
        ImageProcessingSerivce service = run();
        // A photo that does not exist still gets one broadcast, and the service stops itself.
        assertEquals(1, broadcasts.size());
        assertFalse("not processing after the error", SERVICE.isProcessing());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Setting the frame beforehand means no segmentation broadcast is sent, so an empty list
        // reflects the collage job alone.
        TeleportApp.setPixels(new int[960 * 1280]);
        broadcasts.clear();
        // Three filters make neither a 2x2 nor a 3x3 grid
        SERVICE.startHairCollage(hair.subList(0, 3), photo(60, 80, 0xffff0000, 0xff0000ff), app);
        service = run();
        assertTrue(broadcasts.isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theModelCheckStopsTheServiceWithTheDependenciesAsBuilt() {
        try {
            new Segmenter(app);
            fail("A segmenter was made without the model");
        } catch (RuntimeException expected) {
            // no signing key and no model here
        }
        // Unlike the other tests, this one does not install BehindModelCheck before making the
        // segmenter and the service.
        assertStoppedByTheModelCheck(() -> Robolectric.buildService(ImageProcessingSerivce.class).create());
    }
}
