/*
 * Supplies the app-wide image-processing objects from the Application: a RecolorPipeline on a
 * newly created RenderScript context, and a Segmenter given the Application as its Context. Each
 * call builds new objects; DaggerAppComponent wraps both providers so one instance of each is
 * kept.
 */
package com.syviza.teleport.di;

import android.app.Application;
import android.content.Context;
import android.support.v8.renderscript.RenderScript;

import com.syviza.teleport.renderscript.RecolorPipeline;
import com.syviza.teleport.util.segmentation.Segmenter;

import kotlin.jvm.internal.Intrinsics;

public final class AppModule {

    public final RecolorPipeline provideRecolorPipeline(Application app) {
        Intrinsics.checkParameterIsNotNull(app, "app");
        RenderScript renderScript = RenderScript.create(app.getApplicationContext());
        Intrinsics.checkExpressionValueIsNotNull(renderScript, "RenderScript.create(app.applicationContext)");
        return new RecolorPipeline(renderScript);
    }

    public final Segmenter provideSegmenter(Application app) {
        Intrinsics.checkParameterIsNotNull(app, "app");
        return new Segmenter((Context) app);
    }
}
