/*
 * Checks that starting the app sets the service injector and writes the crash-screen, Fabric and
 * Crashlytics start messages to the log, and that opening FilterActivity on a photo injects its ad
 * manager and logs that activity.
 */
package com.syviza.teleport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syviza.teleport.filter.FilterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class TeleportAppTest extends AppTestCase {

    /**
     * Every entry under the tag is scanned and matched by prefix, so any text after the expected
     * start is allowed.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startingTheAppSetsUpInjectionReportingAndLogging() throws Exception {
        assertNotNull(app.serviceInjector);
        assertTrue(logged("CustomActivityOnCrash", "CustomActivityOnCrash has been installed"));
        assertTrue(logged("Fabric", "Started Crashlytics"));
        assertTrue(logged("Crashlytics", "Event start: com.syviza.backgrounds"));

        // The source is a 60x80 JPEG, red on top and blue below.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra(FilterActivity.Companion.getSourceType(), photo(60, 80, 0xffff0000, 0xff0000ff)))
                .setup().get();
        assertNotNull(filter.adManager);
        assertTrue(logged("Crashlytics", "Activity class " + FilterActivity.class.getName()));
    }
}
