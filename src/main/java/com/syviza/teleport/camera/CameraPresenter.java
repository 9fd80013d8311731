/*
 * Drives the camera screen for a CameraContract.View. It requests the camera and storage
 * permissions, starts, pauses and reconfigures a CameraController, and passes taken photos and
 * activity results back to the view. The controller is built lazily on the first
 * getCameraController call and binds to whatever view is attached at that moment, so a view with a
 * camera view and a facing should be attached before any camera call. The current facing lives
 * only in the view: switchCamera, capturePhoto and the picture callback each read it again from
 * getView(). Gallery results arrive in onActivityResult, which sends a picked image to cropping
 * and a cropped image to the filter screen.
 */
package com.syviza.teleport.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.syviza.teleport.base.BasePresenter;
import com.syviza.teleport.util.Analytics;
import com.syviza.teleport.util.image.ImageStorage;
import com.syviza.teleport.util.misc.LogKt;
import com.yalantis.ucrop.UCrop;

import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.view.CameraView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class CameraPresenter extends BasePresenter<CameraContract.View> implements CameraContract.Presenter {
    public static final Companion Companion = new Companion(null);
    private static final int PICK_IMAGE_REQUEST_CODE = 1001;
    /**
     * Request code that onActivityResult reads through Companion.getRequestCode to recognise a
     * gallery pick; a result with any other code except UCrop.REQUEST_CROP is ignored there.
     */
    private static int requestCode = 1002;
    private final RxPermissions rxPermissions;
    private final CompositeDisposable subscription;
    private final ImageStorage fileManagerComponent;

    static final KProperty[] cameraControllerHolder = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraPresenter.class), "cameraController", "getCameraController()Lcom/syviza/teleport/camera/CameraController;"))};
    private final Lazy cameraController;
    private CameraController.CameraFacing.FlashMode flashMode;

    @Override
    public void onCaptureEnd() {
        Analytics.INSTANCE.trackCaptureEnd();
        CameraContract.View view = getView();
        if (view != null) {
            view.openSettings();
        }
    }

    /**
     * Routes two results. A gallery pick goes on to cropping, and a successful crop goes on to the
     * filter screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery branch: only an OK result whose intent carries a data URI moves on to cropping,
        // so a cancelled pick or an empty intent is dropped without telling the view.
        if (requestCode == CameraPresenter.Companion.getRequestCode()) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    CameraContract.View view = getView();
                    if (view != null) {
                        view.cropImage(uri);
                    }
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri output = UCrop.getOutput(data);
            if (output != null) {
                CameraContract.View view2 = getView();
                if (view2 != null) {
                    Intrinsics.checkExpressionValueIsNotNull(output, "it");
                    view2.openFilter(output);
                }
            }
        }
    }

    @Override
    public void onCaptureStart() {
        Analytics.INSTANCE.trackCaptureStart();
        CameraContract.View view = getView();
        if (view != null) {
            view.pickPhoto();
        }
    }

    @Override
    public void checkPermissions() {
        LogKt.logToCrashlytics(this, "Check permissions");
        // RxPermissions turns the three requests into one Boolean that is true only when every
        // permission is granted. Results are moved to the main thread because both outcomes touch
        // the view or the camera, and the disposable goes into the shared CompositeDisposable so
        // its owner can cancel a request still pending.
        this.subscription.add(this.rxPermissions.request("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public final void accept(Boolean bool) {
                Intrinsics.checkExpressionValueIsNotNull(bool, "granted");
                // When granted, startCamera is also where the controller gets built if
                // getCameraController has not been called before.
                if (bool.booleanValue()) {
                    CameraPresenter.this.startCamera();
                    return;
                }
                CameraContract.View view = CameraPresenter.this.getView();
                if (view != null) {
                    view.showPermissionHint();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                // Errors on the request stream are only logged; the view gets no permission hint
                // in that case.
                LogKt.logException(CameraPresenter.this, "Something went wrong", th);
            }
        }));
    }

    @Override
    public void pauseCamera() {
        // Goes through the lazy getter like startCamera, so even a pause builds the controller if
        // none exists yet.
        getCameraController().stop();
    }

    @Override
    public void retryPermissions() {
        // Runs the same request again; each call adds one more disposable to the shared
        // CompositeDisposable.
        checkPermissions();
    }

    @Override
    public void startCamera() {
        getCameraController().start();
    }

    @Override
    public void switchCamera() {
        CameraContract.View view = getView();
        if (view != null) {
            CameraContract.View view2 = getView();
            // Flips the facing stored in the view: FRONT becomes BACK, while BACK or a null facing
            // becomes FRONT.
            view.setFacing(Intrinsics.areEqual(view2 != null ? view2.getFacing() : null, CameraController.CameraFacing.CameraFacingOption.FRONT) ? CameraController.CameraFacing.CameraFacingOption.BACK : CameraController.CameraFacing.CameraFacingOption.FRONT);
        }
        // The facing is read back from the view rather than reusing the value just computed, so
        // the controller follows whatever the view stored; a null facing leaves the controller as
        // it was.
        CameraContract.View view3 = getView();
        if (view3 != null) {
            CameraController.CameraFacing.CameraFacingOption facing = view3.getFacing();
            if (facing != null) {
                getCameraController().setFacing(facing);
            }
        }
    }

    @Override
    public void toggleFlash() {
        CameraContract.View view = getView();
        if (view != null) {
            // The controller advances its own flash mode and returns the new one; the view only
            // displays it.
            view.setFlashMode(getCameraController().cycleFlashMode());
        }
    }

    @Override
    public void capturePhoto() {
        CameraContract.View view = getView();
        CameraController.CameraFacing.CameraFacingOption facing = view != null ? view.getFacing() : null;
        // Analytics gets "selfie" only for FRONT; BACK and a null facing are both reported as
        // "back".
        Analytics.INSTANCE.trackFacing(Intrinsics.areEqual(facing, CameraController.CameraFacing.CameraFacingOption.FRONT) ? "selfie" : "back");
        CameraContract.View view2 = getView();
        if (view2 != null) {
            view2.disableShutter();
        }
        CameraController controller = getCameraController();
        CameraContract.View view3 = getView();
        // The overlay layout is null when no view is attached. PictureCallback runs once the photo
        // is ready and reads the facing again at that point, not the value tracked above.
        controller.takePicture(view3 != null ? view3.getOverlayLayout() : null, new PictureCallback());
    }

    /**
     * kotlin's lazy runs CameraControllerInit on the first call and returns that same instance on
     * every later call, even if the attached view has changed since.
     */
    public final CameraController getCameraController() {
        Lazy lazy = this.cameraController;
        KProperty property = cameraControllerHolder[0];
        return (CameraController) lazy.getValue();
    }

    /**
     * Builds the camera controller on first access and binds it to the view's camera and facing.
     */
    private final class CameraControllerInit extends Lambda implements Function0 {
        CameraControllerInit() {
            super(0);
        }

        @Override
        public Object invoke() {
            return buildController();
        }

        public final CameraController buildController() {
            CameraController cameraController = new CameraController();
            LogKt.logToCrashlytics(cameraController, "Init");
            CameraContract.View view2 = CameraPresenter.this.getView();
            CameraView cameraView = view2 != null ? view2.getCameraView() : null;
            CameraContract.View view3 = CameraPresenter.this.getView();
            CameraController.CameraFacing.CameraFacingOption facing = view3 != null ? view3.getFacing() : null;
            // Binding needs both a camera view and a facing. If either is missing, for example
            // because no view is attached yet, the controller comes back unbound, and since lazy
            // caches it this builder does not run again.
            if (cameraView != null && facing != null) {
                cameraController.initialize(cameraView, facing);
            }
            return cameraController;
        }
    }

    /**
     * Hands the taken picture to the view together with the current facing.
     */
    private final class PictureCallback extends Lambda implements Function1 {
        PictureCallback() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((BitmapPhoto) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(BitmapPhoto photo) {
            CameraContract.View view;
            Intrinsics.checkParameterIsNotNull(photo, "it");
            CameraContract.View view2 = CameraPresenter.this.getView();
            CameraController.CameraFacing.CameraFacingOption facing = view2 != null ? view2.getFacing() : null;
            // The photo is handed on only when a view is attached and reports a facing; otherwise
            // this callback drops it.
            if (facing != null && (view = CameraPresenter.this.getView()) != null) {
                view.saveBitmap(photo, facing);
            }
        }
    }

    public CameraPresenter(RxPermissions rxPermissions, CompositeDisposable subscription, ImageStorage fileManagerComponent) {
        // Each dependency is checked here, so a null argument throws at construction rather than
        // on first use.
        Intrinsics.checkParameterIsNotNull(rxPermissions, "rxPermissions");
        Intrinsics.checkParameterIsNotNull(subscription, "subscription");
        Intrinsics.checkParameterIsNotNull(fileManagerComponent, "fileManagerComponent");
        this.rxPermissions = rxPermissions;
        this.subscription = subscription;
        this.fileManagerComponent = fileManagerComponent;
        // Only the lazy wrapper is created here; no CameraController exists until
        // getCameraController is first called.
        this.cameraController = LazyKt.lazy(new CameraControllerInit());
        this.flashMode = CameraController.CameraFacing.FlashMode.OFF;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static accessor used by onActivityResult to match gallery pick results.
         */
        public final int getRequestCode() {
            return CameraPresenter.requestCode;
        }
    }
}
