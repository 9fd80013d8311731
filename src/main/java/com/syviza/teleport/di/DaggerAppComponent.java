/*
 * Implements AppComponent by wiring the object graph by hand. Builder collects the Application,
 * initialize turns it into providers, and inject(TeleportApp) gives the app two dispatching
 * injectors keyed by class. When Android injection later runs for CameraActivity, FilterActivity
 * or ImageProcessingSerivce, the dispatcher finds that class's provider, gets a new subcomponent
 * builder, seeds the instance and builds a subcomponent whose inject call sets the fields.
 * RecolorPipeline and Segmenter are each kept once per component by DoubleCheck providers, so the
 * camera activity and the image service share one Segmenter. initialize runs in the constructor,
 * before any inject, because the injectors read the provider fields it sets.
 */
package com.syviza.teleport.di;

import android.app.Activity;
import android.app.Application;
import android.app.Service;

import com.syviza.teleport.TeleportApp;
import com.syviza.teleport.TeleportAppInjectors;
import com.syviza.teleport.ads.AdManager;
import com.syviza.teleport.camera.CameraActivity;
import com.syviza.teleport.camera.CameraActivityBinder;
import com.syviza.teleport.filter.FilterActivity;
import com.syviza.teleport.filter.FilterInjector;
import com.syviza.teleport.renderscript.RecolorPipeline;
import com.syviza.teleport.service.ImageProcessingServiceSetters;
import com.syviza.teleport.service.ImageProcessingSerivce;
import com.syviza.teleport.util.segmentation.Segmenter;

import java.util.Collections;

import javax.inject.Provider;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {
    /**
     * Each of the three builder providers returns a new, unseeded subcomponent builder on every
     * get, so an injection never reuses the instance seeded for an earlier one.
     */
    private Provider<FilterActivityModule.FilterActivitySubcomponent.FilterActivityBuilder> filterActivityInjectorProvider;
    private Provider<Application> applicationProvider;
    /**
     * Set in initialize to DoubleCheck-wrapped factories, so each of these two yields one cached
     * instance for the life of this component.
     */
    private Provider<RecolorPipeline> recolorPipelineProvider;
    private Provider<Segmenter> segmenterProvider;
    private Provider<ImageServiceModule.ImageServiceSubcomponent.ImageServiceBuilder> imageServiceInjectorProvider;
    private Provider<CameraActivityModule.CameraActivitySubcomponent.CameraActivityBuilder> cameraActivityInjectorProvider;

    private final class CameraActivitySubcomponentBuilder extends CameraActivityModule.CameraActivitySubcomponent.CameraActivityBuilder {
        private CameraActivity cameraActivity;

        @Override
        public CameraActivityModule.CameraActivitySubcomponent build() {
            // seedInstance must run before build; AndroidInjector.Builder.create in dagger.android
            // does both in that order, while calling build without a seed throws.
            if (this.cameraActivity != null) {
                return new CameraActivitySubcomponentImpl(this);
            }
            throw new IllegalStateException(CameraActivity.class.getCanonicalName() + " must be set");
        }

        @Override
        public void seedInstance(CameraActivity cameraActivity) {
            this.cameraActivity = Preconditions.checkNotNull(cameraActivity);
        }
    }

    private final class CameraActivitySubcomponentImpl implements CameraActivityModule.CameraActivitySubcomponent {

        /**
         * The builder carries no modules, so nothing is copied; injection reads the segmenter
         * provider from the enclosing component.
         */
        private CameraActivitySubcomponentImpl(CameraActivitySubcomponentBuilder cameraActivityBuilder) {
        }

        private CameraActivity injectCameraActivity(CameraActivity cameraActivity) {
            // CameraActivity receives the component-wide Segmenter, the same instance the image
            // service is given.
            CameraActivityBinder.bind(cameraActivity, segmenterProvider.get());
            return cameraActivity;
        }

        @Override
        public void inject(CameraActivity cameraActivity) {
            injectCameraActivity(cameraActivity);
        }
    }

    private final class FilterActivitySubcomponentBuilder extends FilterActivityModule.FilterActivitySubcomponent.FilterActivityBuilder {
        private FilterActivity filterActivity;
        private UtilsModule utilsModule;

        @Override
        public FilterActivityModule.FilterActivitySubcomponent build() {
            // A missing UtilsModule is created with its default constructor, so only the activity
            // has to be seeded.
            if (this.utilsModule == null) {
                this.utilsModule = new UtilsModule();
            }
            if (this.filterActivity != null) {
                return new FilterActivitySubcomponentImpl(this);
            }
            throw new IllegalStateException(FilterActivity.class.getCanonicalName() + " must be set");
        }

        @Override
        public void seedInstance(FilterActivity filterActivity) {
            this.filterActivity = Preconditions.checkNotNull(filterActivity);
        }
    }

    private final class FilterActivitySubcomponentImpl implements FilterActivityModule.FilterActivitySubcomponent {
        private UtilsModule utilsModule;

        private FilterActivitySubcomponentImpl(FilterActivitySubcomponentBuilder filterActivityBuilder) {
            initialize(filterActivityBuilder);
        }

        private void initialize(FilterActivitySubcomponentBuilder filterActivityBuilder) {
            this.utilsModule = filterActivityBuilder.utilsModule;
        }

        private FilterActivity injectFilterActivity(FilterActivity filterActivity) {
            // Each FilterActivity injection gets a fresh AdManager, because provideAdManager is not
            // scoped.
            FilterInjector.injectComponent(filterActivity, Preconditions.checkNotNull(this.utilsModule.provideAdManager(), "Cannot return null from a non-@Nullable @Provides method"));
            return filterActivity;
        }

        @Override
        public void inject(FilterActivity filterActivity) {
            injectFilterActivity(filterActivity);
        }
    }

    private final class ImageServiceSubcomponentBuilder extends ImageServiceModule.ImageServiceSubcomponent.ImageServiceBuilder {
        private ImageProcessingSerivce imageProcessingService;

        @Override
        public ImageServiceModule.ImageServiceSubcomponent build() {
            // Same rule as the activity builders: without a seeded service instance, build throws.
            if (this.imageProcessingService != null) {
                return new ImageServiceSubcomponentImpl(this);
            }
            throw new IllegalStateException(ImageProcessingSerivce.class.getCanonicalName() + " must be set");
        }

        @Override
        public void seedInstance(ImageProcessingSerivce imageProcessingService) {
            this.imageProcessingService = Preconditions.checkNotNull(imageProcessingService);
        }
    }

    private final class ImageServiceSubcomponentImpl implements ImageServiceModule.ImageServiceSubcomponent {

        private ImageServiceSubcomponentImpl(ImageServiceSubcomponentBuilder imageServiceBuilder) {
        }

        private ImageProcessingSerivce injectImageProcessingSerivce(ImageProcessingSerivce imageProcessingSerivce) {
            // Both values come from the cached providers, so repeated service injections reuse one
            // RecolorPipeline, with its RenderScript context, and one Segmenter.
            ImageProcessingServiceSetters.setRecolorPipeline(imageProcessingSerivce, recolorPipelineProvider.get());
            ImageProcessingServiceSetters.setSegmenter(imageProcessingSerivce, segmenterProvider.get());
            return imageProcessingSerivce;
        }

        @Override
        public void inject(ImageProcessingSerivce imageProcessingSerivce) {
            injectImageProcessingSerivce(imageProcessingSerivce);
        }
    }

    private static final class Builder implements AppComponent.Builder {
        private Application application;
        private AppModule appModule;

        @Override
        public AppComponent build() {
            // AppModule holds no state, so a default one is created when none was set; the
            // Application is the only required input.
            if (this.appModule == null) {
                this.appModule = new AppModule();
            }
            if (this.application != null) {
                return new DaggerAppComponent(this);
            }
            throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
        }

        @Override
        public Builder application(Application application) {
            this.application = Preconditions.checkNotNull(application);
            return this;
        }
    }

    /**
     * Entry point: callers set the Application, call build, then inject the TeleportApp.
     */
    public static AppComponent.Builder builder() {
        return new Builder();
    }

    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    private void initialize(final Builder builder) {
        // The builder providers create their builders only when get is called, so their order
        // among these three assignments does not matter.
        this.imageServiceInjectorProvider = new Provider<ImageServiceModule.ImageServiceSubcomponent.ImageServiceBuilder>() {
            @Override
            public ImageServiceModule.ImageServiceSubcomponent.ImageServiceBuilder get() {
                return new ImageServiceSubcomponentBuilder();
            }
        };
        this.cameraActivityInjectorProvider = new Provider<CameraActivityModule.CameraActivitySubcomponent.CameraActivityBuilder>() {
            @Override
            public CameraActivityModule.CameraActivitySubcomponent.CameraActivityBuilder get() {
                return new CameraActivitySubcomponentBuilder();
            }
        };
        this.filterActivityInjectorProvider = new Provider<FilterActivityModule.FilterActivitySubcomponent.FilterActivityBuilder>() {
            @Override
            public FilterActivityModule.FilterActivitySubcomponent.FilterActivityBuilder get() {
                return new FilterActivitySubcomponentBuilder();
            }
        };
        // The application provider must exist before the two factories below, which read it when
        // their get is first called.
        this.applicationProvider = InstanceFactory.create(builder.application);
        // DoubleCheck caches the first result, so provideRecolorPipeline, and with it
        // RenderScript.create, runs at most once for this component.
        this.recolorPipelineProvider = DoubleCheck.provider(RecolorPipelineFactory.create(builder.appModule, this.applicationProvider));
        // The Segmenter is likewise built once, at whichever injection of CameraActivity or the
        // image service asks for it first.
        this.segmenterProvider = DoubleCheck.provider(SegmenterFactory.create(builder.appModule, this.applicationProvider));
    }

    private TeleportApp injectTeleportApp(TeleportApp teleportApp) {
        // Services get a one-entry map, so ImageProcessingSerivce is the only service this
        // dispatcher can inject.
        TeleportAppInjectors.injectServiceInjector(teleportApp, DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>singletonMap(ImageProcessingSerivce.class, (Provider) this.imageServiceInjectorProvider)));
        // Activities get a two-entry map for CameraActivity and FilterActivity; the raw Provider
        // casts let the builder providers sit in a map typed by AndroidInjector.Factory, which
        // those builders implement.
        TeleportAppInjectors.injectActivityInjector(teleportApp, DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(MapBuilder.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>newMapBuilder(2).put(CameraActivity.class, (Provider) this.cameraActivityInjectorProvider).put(FilterActivity.class, (Provider) this.filterActivityInjectorProvider).build()));
        return teleportApp;
    }

    @Override
    public void inject(TeleportApp teleportApp) {
        injectTeleportApp(teleportApp);
    }
}
