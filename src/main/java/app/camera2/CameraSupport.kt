/*
 * Abstract camera interface that preview code drives without knowing which camera API implements
 * it. open returns a CameraSupport, and subclasses report failures through the two logging
 * helpers.
 */
package app.camera2

import android.hardware.Camera
import android.util.Log
import android.view.SurfaceHolder

/**
 * A camera that can be opened by index, show a preview and drive its flash, whatever API lies
 * below it.
 */
abstract class CameraSupport {

    abstract fun open(index: Int): CameraSupport

    abstract fun release()

    abstract fun setDisplayOrientation(degress: Int)

    abstract fun getOrientation(cameraIndex: Int): Int

    abstract fun setPreviewDisplay(holder: SurfaceHolder?)

    abstract fun setPreviewCallback(previewCallback: Camera.PreviewCallback?)

    abstract fun startPreview()

    abstract fun stopPreview()

    abstract fun hasFlash(): Boolean

    abstract fun setFlash(flashMode: Int): Boolean

    /**
     * Logs the exception with its stack trace under TAG and swallows it, so the caller carries on.
     */
    protected fun handleException(e: Exception) {
        Log.e(TAG, "camera call failed", e)
    }

    /**
     * Logs only the message text, for errors that carry no exception.
     */
    protected fun onCameraError(error: String) {
        Log.e(TAG, "camera error $error")
    }

    companion object {
        private const val TAG = "CameraSupport"
    }
}
