// Stand-in for the Crashlytics NDK kit (not served): native crash reporting has nothing to do here.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
