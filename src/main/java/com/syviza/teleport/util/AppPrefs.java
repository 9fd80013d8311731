/*
 * Wraps one private SharedPreferences file holding a few app flags and counters: whether the
 * hashtag dialog was shown, a share count, a processed-image count and whether the rate prompt was
 * shown. Reads fall back to false or 0 when a key is absent. Writes go through apply(), so they
 * are queued and saved asynchronously rather than before the setter returns.
 */
package com.syviza.teleport.util;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class AppPrefs {

    private final SharedPreferences prefs;
    private final String prefsName = "com.syviza.prefs";
    /**
     * These key strings are what is stored on disk, so renaming one leaves earlier saved values
     * behind under the old key.
     */
    private final String hashtagDialogKey = "hashtahdialog";
    private final String shareCountKey = "shareCount";
    private final String processedCountKey = "processedCount";
    private final String rateShownKey = "rateShown";

    public boolean isHashtagDialogShown() {
        return this.prefs.getBoolean(this.hashtagDialogKey, false);
    }

    public void setHashtagDialogShown(boolean shown) {
        this.prefs.edit().putBoolean(this.hashtagDialogKey, shown).apply();
    }

    public void setShareCount(int i) {
        this.prefs.edit().putInt(this.shareCountKey, i).apply();
    }

    public int getProcessedCount() {
        return this.prefs.getInt(this.processedCountKey, 0);
    }

    public void setProcessedCount(int i) {
        this.prefs.edit().putInt(this.processedCountKey, i).apply();
    }

    public void setRateShown(boolean shown) {
        this.prefs.edit().putBoolean(this.rateShownKey, shown).apply();
    }

    public AppPrefs(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Mode 0 is Context.MODE_PRIVATE; the file is opened once here and reused by every getter
        // and setter.
        this.prefs = context.getSharedPreferences(this.prefsName, 0);
    }
}
