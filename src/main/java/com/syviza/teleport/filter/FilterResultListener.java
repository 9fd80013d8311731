/*
 * Callbacks for a finished job's time, a ready bitmap or a saved image's Uri.
 */
package com.syviza.teleport.filter;

import android.graphics.Bitmap;
import android.net.Uri;

public interface FilterResultListener {
    void onJobFinished(long execTime);

    void onImageReady(Bitmap bitmap);

    void onImageSaved(Uri uri);
}
