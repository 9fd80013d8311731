/*
 * Turns image-processing result broadcasts into calls on one FilterResultListener, choosing the
 * callback by the job-type string extra. Segmentation results go to onImageSaved when a temp-file
 * Uri extra is present and to onJobFinished otherwise. Hair-colour and hair-colour collage results
 * deliver a Bitmap to onImageReady. A null intent or any other job type produces no call.
 */
package com.syviza.teleport.filter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

import com.syviza.teleport.service.ImageProcessingSerivce;
import com.syviza.teleport.util.misc.LogKt;

import kotlin.jvm.internal.Intrinsics;

public final class FilterResultReceiver extends BroadcastReceiver {
    private final FilterResultListener listener;

    public FilterResultReceiver(FilterResultListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // String concatenation turns a missing job-type extra into the text null, so the log
            // line is written even then.
            LogKt.logToCrashlytics(this, "Intent with jobtype " + intent.getStringExtra(ImageProcessingSerivce.Companion.getExtraJobType()) + " received");
            String jobType = intent.getStringExtra(ImageProcessingSerivce.Companion.getExtraJobType());
            FilterResultListener target;
            // areEqual also compares a null jobType without throwing; null matches none of the job
            // names.
            if (Intrinsics.areEqual(jobType, ImageProcessingSerivce.Companion.getExtraSegmentation())) {
                // For segmentation, the presence of the temp-file extra alone decides between the
                // two callbacks.
                if (intent.hasExtra(ImageProcessingSerivce.Companion.getExtraTempFile())) {
                    target = this.listener;
                    Parcelable uriExtra = intent.getParcelableExtra(ImageProcessingSerivce.Companion.getExtraTempFile());
                    // Throws if the extra key exists but holds null, so the listener never
                    // receives a null Uri.
                    Intrinsics.checkExpressionValueIsNotNull(uriExtra, "intent.getParcelableExtr…cessingSerivce.TEMP_FILE)");
                    target.onImageSaved((Uri) uriExtra);
                } else {
                    // Execution time falls back to 0 when the extra is absent.
                    this.listener.onJobFinished(intent.getLongExtra(ImageProcessingSerivce.Companion.getExtraExecTime(), 0L));
                }
            } else if (Intrinsics.areEqual(jobType, ImageProcessingSerivce.Companion.getExtraHairColor()) || Intrinsics.areEqual(jobType, ImageProcessingSerivce.Companion.getExtraHairColorCollage())) {
                target = this.listener;
                Parcelable bitmapExtra = intent.getParcelableExtra(ImageProcessingSerivce.Companion.getExtraDstBmp());
                Intrinsics.checkExpressionValueIsNotNull(bitmapExtra, "intent.getParcelableExtr…rocessingSerivce.DST_BMP)");
                // The cast throws ClassCastException if the extra is some other Parcelable than a
                // Bitmap.
                target.onImageReady((Bitmap) bitmapExtra);
            }
        }

    }
}
