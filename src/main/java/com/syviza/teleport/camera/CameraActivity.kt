/*
 * Acts as the camera screen for CameraPresenter, which is built in createPresenter and drives the
 * screen through the CameraContract.View methods. Lifecycle calls reach the presenter: onStart
 * checks permissions, onPause pauses the camera and activity results are forwarded to it. A taken
 * photo goes through saveBitmap, is saved on an io thread and opens the filter screen on the main
 * thread. A gallery pick goes out through pickPhoto, and its result comes back through
 * onActivityResult to the presenter, which can ask for cropImage. The binding stays null until
 * onCreate, so view calls made earlier do nothing through the safe calls.
 */
package com.syviza.teleport.camera

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.view.View
import com.syviza.backgrounds.R
import com.syviza.teleport.base.PresenterActivity
import com.syviza.teleport.databinding.ActivityCameraBinding
import com.syviza.teleport.filter.FilterActivity
import com.syviza.teleport.util.image.ImageSaver
import com.syviza.teleport.util.image.ImageStorage
import com.syviza.teleport.util.misc.LogKt.logException
import com.syviza.teleport.util.misc.SnackbarHexKt
import com.syviza.teleport.util.photo.CropHelper
import com.syviza.teleport.util.segmentation.Segmenter
import com.tbruyelle.rxpermissions2.RxPermissions
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.view.CameraView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference

/**
 * The launcher: takes a photo or picks one from the gallery, then opens the filter screen.
 */
class CameraActivity : PresenterActivity<CameraContract.View, CameraPresenter>(), CameraContract.View,
        ImageStorage {

    /**
     * Set by CameraActivityBinder.bind; reading it before that throws, because the property is
     * lateinit.
     */
    lateinit var segmenter: Segmenter

    private var binding: ActivityCameraBinding? = null

    /**
     * The lens the presenter last chose, read and written through getFacing and setFacing; it
     * starts as the back camera.
     */
    private var facing = CameraController.CameraFacing.CameraFacingOption.BACK

    override fun createPresenter(): CameraPresenter {
        // RxPermissions is tied to this activity, and the presenter shares the activity's
        // compositeDisposable.
        return CameraPresenter(RxPermissions(this), compositeDisposable, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout gets the presenter, so clicks bound in the layout call it directly.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_camera)
        binding?.setPresenter(presenter)
    }

    override fun onStart() {
        super.onStart()
        // Back in front: capturePhoto disabled the shutter, and the camera starts again below
        binding?.shutterButton?.isEnabled = true
        presenter.checkPermissions()
    }

    override fun onPause() {
        // The camera is paused before the activity's own onPause runs.
        presenter.pauseCamera()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter gets every result first, including the gallery pick sent with the
        // presenter's own request code.
        presenter.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getFacing(): CameraController.CameraFacing.CameraFacingOption = facing

    override fun setFacing(facing: CameraController.CameraFacing.CameraFacingOption) {
        this.facing = facing
    }

    override fun setFlashMode(flashMode: CameraController.CameraFacing.FlashMode) {
        // The mode's name is lowercased into the flash_mode string, so FlashMode.AUTO shows as
        // "auto".
        binding?.flashButton?.text = getString(R.string.flash_mode, flashMode.name.lowercase())
    }

    override fun disableShutter() {
        binding?.shutterButton?.isEnabled = false
    }

    override fun getOverlayLayout(): View? = binding?.flashEmulator

    override fun getCameraView(): CameraView? = binding?.cameraView

    override fun saveBitmap(photo: BitmapPhoto, facing: CameraController.CameraFacing.CameraFacingOption) {
        // file type 1 is the taken photo
        val saved = ImageSaver.defaultProcessor.processAndSave(photo, facing, getImageFile(1L))
                .singleOrError()
                .observeOn(AndroidSchedulers.mainThread())
        // singleOrError fails if the processor emits no item or more than one; on success the
        // saved file's Uri opens the filter screen, and on failure only a log line is written and
        // no screen opens.
        bindSubscribe(saved, Schedulers.io(), { openFilter(it) },
                { logException(this, "Error while saving the photo", it) })
    }

    override fun pickPhoto() {
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoPickerIntent.type = "image/*"
        photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        // EXTRA_LOCAL_ONLY limits the chooser to content already on the device, and the request
        // code is the presenter's, so the presenter can recognise the result.
        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.pick_photo)),
                (CameraPresenter.Companion as CameraPresenter.Companion).requestCode)
    }

    override fun cropImage(uri: Uri) {
        // file type 2 is the cropped gallery photo
        CropHelper.cropImage(uri, this, Uri.fromFile(getImageFile(2L)))
    }

    override fun openFilter(uri: Uri) {
        // The Uri travels under the FilterActivity.sourceType key.
        startActivity(Intent(this, FilterActivity::class.java).putExtra(FilterActivity.sourceType, uri))
    }

    override fun showPermissionHint() {
        // Needs onCreate to have run, because the binding is read with !!; the indefinite snackbar
        // stays until the user taps retry.
        val snackbar = Snackbar.make(binding!!.root, R.string.permission_hint, Snackbar.LENGTH_INDEFINITE)
        SnackbarHexKt.setSnackbarAction(snackbar, getString(R.string.retry), null) { presenter.retryPermissions() }
        snackbar.show()
    }

    override fun openSettings() {
        // The "package" Uri built from this app's packageName opens the system details page for
        // this app.
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    override fun getImageFile(index: Long): File = ImageStorage.ImageStorageUtils.getImageFile(this, index)

    /**
     * A new weak reference on each call, so a holder does not keep the activity alive.
     */
    override fun getContextRef(): WeakReference<Context> = WeakReference(this)
}
