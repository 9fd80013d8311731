/*
 * Exercises RateDialog on a camera activity. Each round shows a new dialog, taps one of its four
 * buttons and checks that the dialog closes. It then checks the events logged under the
 * Crashlytics tag, the activity started if any, and the values written to the app's preferences.
 */
package com.syviza.teleport.filter.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.syviza.backgrounds.R;
import com.syviza.teleport.AppTestCase;
import com.syviza.teleport.camera.CameraActivity;
import com.syviza.teleport.BehindModelCheck;
import com.syviza.teleport.util.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Nothing in the app opens the rate dialog yet; it is tried on its own here. */
public class RateDialogTest extends AppTestCase {

    private FragmentActivity activity;

    /**
     * Idling the main looper lets the fragment transaction run, so the dialog is showing before
     * the latest one is fetched.
     */
    private Dialog show() {
        new RateDialog().show(activity.getSupportFragmentManager(), "rate");
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Every tap must close the dialog, whatever the button does.
     */
    private void tap(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * A log line "Event <name>" from any point earlier in the test counts, so each check finds the
     * event once it has been logged at all.
     */
    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            if (item.msg.equals("Event " + event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachAnswerActsAndIsLogged() throws Exception {
        BehindModelCheck.install(app);
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("com.syviza.prefs", 0);

        // Like logs the showing and the answer, marks the dialog as shown, and opens the store
        // page for the app's package.
        tap(show(), R.id.like);
        assertTrue(logged("rate_shown") && logged("rate: like"));
        assertTrue(prefs.getBoolean("rateShown", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.syviza.backgrounds"), store.getData());

        // Dislike starts a mailto intent with a fixed subject.
        tap(show(), R.id.dislike);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Feedback from Backdrop Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(logged("rate: dislike"));

        // Never starts nothing.
        tap(show(), R.id.never);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("rate: never"));

        // Not now resets the processed count set just before, and also zeroes the stored share
        // count and clears rateShown.
        new AppPrefs(app).setProcessedCount(3);
        tap(show(), R.id.not_now);
        assertTrue(logged("rate: not_now"));
        assertEquals(0, new AppPrefs(app).getProcessedCount());
        assertEquals(0, prefs.getInt("shareCount", -1));
        assertFalse(prefs.getBoolean("rateShown", true));

        // No store and no mail app: the dialog still just closes
        shadowOf(app).checkActivities(true);
        // With activity checks on, starting an intent that no activity resolves throws; both taps
        // must still close the dialog and leave no started activity.
        tap(show(), R.id.like);
        tap(show(), R.id.dislike);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
