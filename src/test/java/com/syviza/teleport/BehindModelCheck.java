/*
 * Builds the activity and service injectors by hand and installs them on the app. One Segmenter
 * and one RecolorPipeline are created per install call and shared by every injector built in that
 * call. Tests call install before building CameraActivity or FilterActivity, or before starting
 * ImageProcessingSerivce.
 */
package com.syviza.teleport;

import android.app.Activity;
import android.app.Service;
import android.support.v8.renderscript.RenderScript;

import com.syviza.teleport.ads.AdManager;
import com.syviza.teleport.camera.CameraActivity;
import com.syviza.teleport.camera.CameraActivityBinder;
import com.syviza.teleport.filter.FilterActivity;
import com.syviza.teleport.filter.FilterInjector;
import com.syviza.teleport.renderscript.RecolorPipeline;
import com.syviza.teleport.service.ImageProcessingSerivce;
import com.syviza.teleport.service.ImageProcessingServiceSetters;
import com.syviza.teleport.util.segmentation.SegmentationModel;
import com.syviza.teleport.util.segmentation.Segmenter;

import org.objenesis.ObjenesisStd;

import java.lang.reflect.Field;
import java.util.Collections;

import javax.inject.Provider;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.MapBuilder;

/**
 * Begins behind the model check (README): the model and its keys do not ship, so no Segmenter can
 * be constructed. The app's injectors are replaced by ones built as DaggerAppComponent builds
 * them, handing out a Segmenter made without its constructor whose model is a plain
 * SegmentationModel with no graph loaded.
 */
public final class BehindModelCheck {

    private BehindModelCheck() {
    }

    public static Segmenter segmenterWithoutModel() throws ReflectiveOperationException {
        // Objenesis allocates the object without running any constructor, so every field keeps its
        // default value until it is set by reflection.
        Segmenter segmenter = new ObjenesisStd().newInstance(Segmenter.class);
        Field model = Segmenter.class.getDeclaredField("model");
        model.setAccessible(true);
        // Only the model field is filled in; any other field of the Segmenter stays at its
        // default.
        model.set(segmenter, new SegmentationModel());
        return segmenter;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void install(TeleportApp app) throws ReflectiveOperationException {
        Segmenter segmenter = segmenterWithoutModel();
        RecolorPipeline pipeline = new RecolorPipeline(RenderScript.create(app));
        // Each Provider call returns a factory that ignores its argument and yields an injector
        // binding the shared Segmenter into whichever CameraActivity it is given.
        Provider camera = () -> (AndroidInjector.Factory<CameraActivity>) activity ->
                injected -> CameraActivityBinder.bind(injected, segmenter);
        Provider filter = () -> (AndroidInjector.Factory<FilterActivity>) activity ->
                injected -> FilterInjector.injectComponent(injected, new AdManager());
        // The service injector sets both the shared pipeline and the shared Segmenter on the
        // service instance it receives.
        Provider service = () -> (AndroidInjector.Factory<ImageProcessingSerivce>) instance -> injected -> {
            ImageProcessingServiceSetters.setRecolorPipeline(injected, pipeline);
            ImageProcessingServiceSetters.setSegmenter(injected, segmenter);
        };
        // Only these two activity classes are mapped, so no other activity has a factory in this
        // injector.
        app.activityInjector = DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                MapBuilder.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>newMapBuilder(2)
                        .put(CameraActivity.class, camera).put(FilterActivity.class, filter).build());
        app.serviceInjector = DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>singletonMap(
                        ImageProcessingSerivce.class, service));
    }
}
