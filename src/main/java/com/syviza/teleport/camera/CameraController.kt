package com.syviza.teleport.camera

import android.view.View
import io.fotoapparat.Fotoapparat
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.view.CameraView

/**
 * Drives the camera: lens, flash and pictures. The front camera has no flash, so with flash on the
 * overlay lights the face up white while the picture is taken.
 */
class CameraController {

    class CameraFacing {
        enum class CameraFacingOption { FRONT, BACK }

        enum class FlashMode { OFF, ON, AUTO }
    }

    private var camera: Fotoapparat? = null
    private var facing = CameraFacing.CameraFacingOption.BACK
    private var flashMode = CameraFacing.FlashMode.OFF

    fun initialize(cameraView: CameraView, facing: CameraFacing.CameraFacingOption) {
        this.facing = facing
        camera = Fotoapparat(cameraView, facing == CameraFacing.CameraFacingOption.FRONT)
    }

    fun start() {
        camera?.start()
    }

    fun stop() {
        camera?.stop()
    }

    fun setFacing(facing: CameraFacing.CameraFacingOption) {
        this.facing = facing
        camera?.switchTo(facing == CameraFacing.CameraFacingOption.FRONT)
        // Flash is applied again: the front lens forces the lens flash off, and back restores the
        // chosen mode.
        applyFlash()
    }

    /** Steps OFF, ON, AUTO and round again; returns the new mode. */
    fun cycleFlashMode(): CameraFacing.FlashMode {
        val modes = CameraFacing.FlashMode.values()
        // Example: ON (1) goes to AUTO (2); AUTO goes to (2 + 1) % 3 = 0, OFF.
        flashMode = modes[(flashMode.ordinal + 1) % modes.size]
        applyFlash()
        return flashMode
    }

    fun takePicture(overlay: View?, callback: (BitmapPhoto) -> Unit) {
        // The screen flash serves the front lens with ON or AUTO. A null overlay means capturing
        // straight away.
        if (overlay != null && facing == CameraFacing.CameraFacingOption.FRONT && flashMode != CameraFacing.FlashMode.OFF) {
            overlay.visibility = View.VISIBLE
            // Taken once the white screen has been drawn
            overlay.postDelayed({
                capture(callback)
                // The overlay is hidden after capture is called, not when the picture is ready.
                overlay.visibility = View.GONE
            }, SCREEN_FLASH_MILLIS)
        } else {
            capture(callback)
        }
    }

    private fun capture(callback: (BitmapPhoto) -> Unit) {
        // Before initialize, camera is null and the callback is never called.
        camera?.takePicture()?.let(callback)
    }

    private fun applyFlash() {
        val lensFlash = if (facing == CameraFacing.CameraFacingOption.FRONT) CameraFacing.FlashMode.OFF else flashMode
        camera?.setFlash(lensFlash.name.lowercase())
    }

    private companion object {
        /**
         * Time the white overlay stays up before capture: 300 ms.
         */
        const val SCREEN_FLASH_MILLIS = 300L
    }
}
