/*
 * Starts the uCrop screen for an image Uri and writes the crop to out, with the aspect ratio
 * locked to the segmenter's input size and results no larger than that size. The gesture settings,
 * hidden bottom controls and app toolbar colour are set through UCrop.Options before launch.
 */
package com.syviza.teleport.util.photo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.syviza.backgrounds.R;
import com.syviza.teleport.util.segmentation.Segmenter;
import com.yalantis.ucrop.UCrop;

import kotlin.jvm.internal.Intrinsics;

public final class CropHelper {

    public static final void cropImage(Uri receiver, Activity activity, Uri out) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(out, "out");

        // The aspect ratio is the segmenter's input size, and results are capped at that size.
        UCrop uCrop =  UCrop.of(receiver, out)
                .withAspectRatio(Segmenter.Companion.getInputWidth(), Segmenter.Companion.getInputHeight())
                .withMaxResultSize(Segmenter.Companion.getInputWidth(), Segmenter.Companion.getInputHeight());
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(1, 0, 1);
        options.setHideBottomControls(true);
        options.setToolbarColor(ContextCompat.getColor((Context) activity, R.color.crop_toolbar_color));

        // start launches the crop activity with UCrop's request code; the cropped image comes back
        // through the activity's onActivityResult.
        uCrop.withOptions(options).start(activity);
    }
}
