/*
 * Pairs the camera screen's two sides: CameraActivity implements View, and CameraPresenter
 * implements Presenter and calls View to read and set the lens, show the flash mode, save a
 * captured photo and open the crop, filter and settings screens.
 */
package com.syviza.teleport.camera;

import android.content.Intent;
import android.net.Uri;

import com.syviza.teleport.base.PresenterContract;

import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.view.CameraView;

public interface CameraContract {

    interface View extends PresenterContract.ViewContract {

        CameraController.CameraFacing.CameraFacingOption getFacing();

        void setFacing(CameraController.CameraFacing.CameraFacingOption facing);

        void setFlashMode(CameraController.CameraFacing.FlashMode flashMode);

        void disableShutter();

        android.view.View getOverlayLayout();

        CameraView getCameraView();

        void saveBitmap(BitmapPhoto photo, CameraController.CameraFacing.CameraFacingOption facing);

        void pickPhoto();

        void cropImage(Uri uri);

        void openFilter(Uri uri);

        void showPermissionHint();

        void openSettings();
    }

    /**
     * checkPermissions comes from onStart and pauseCamera from onPause, and onActivityResult
     * receives every activity result that the screen gets.
     */
    interface Presenter extends PresenterContract.Presenter<View> {

        void checkPermissions();

        void retryPermissions();

        void startCamera();

        void pauseCamera();

        void switchCamera();

        void toggleFlash();

        void capturePhoto();

        void onCaptureStart();

        void onCaptureEnd();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
