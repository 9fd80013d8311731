// Stand-in for the Crashlytics crash-reporting service (not served): log lines and caught
// exceptions go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Caught exception", throwable);
    }
}
