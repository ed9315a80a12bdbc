/*
 * Adapts the camera2 CameraManager to the CameraSupport interface. open looks up a camera id by
 * its position in cameraIdList and stores it, then opens the device asynchronously, and the state
 * callback fills in the device later. release closes that device. setFlash toggles the torch using
 * the stored id.
 */
package app.camera2

import android.support.annotation.RequiresApi
import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Build
import android.view.SurfaceHolder

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class Camera2Controller(context: Context) : CameraSupport() {

    var flashLightEnabled = false
    private val manager: CameraManager
    /**
     * Stays null until the asynchronous open reports back through the callback; release sets it
     * back to null.
     */
    private var camera: CameraDevice? = null
    private var cameraIndex = 0
    /**
     * setFlash force-unwraps this, so open must run before setFlash.
     */
    private var cameraId: String? = null

    init {
        manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    override fun release() {
        camera?.close()
        camera = null
    }

    override fun setDisplayOrientation(degress: Int) {
    }

    /**
     * A CameraAccessException goes to handleException and the result falls back to 0 degrees.
     */
    override fun getOrientation(cameraIndex: Int): Int {
        try {
            val characteristics = manager.getCameraCharacteristics(manager.cameraIdList[cameraIndex])
            return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!;
        } catch (e: CameraAccessException) {
            handleException(e)
        }
        return 0
    }

    override fun setPreviewDisplay(holder: SurfaceHolder?) {
    }

    override fun setPreviewCallback(previewCallback: Camera.PreviewCallback?) {
    }

    override fun stopPreview() {
    }

    /**
     * The index and id are stored before openCamera, so setFlash can use the id before the device
     * arrives. Any exception, including an out-of-range index, goes to handleException, and this
     * is still returned.
     */
    @SuppressLint("MissingPermission")
    override fun open(index: Int): CameraSupport {
        try {
            val cameraIdList = manager.cameraIdList
            cameraIndex = index
            val id = cameraIdList[index]
            cameraId = id
            manager.openCamera(id, object : CameraDevice.StateCallback() {
                override fun onOpened(cameraDevice: CameraDevice) {
                    camera = cameraDevice
                }

                override fun onDisconnected(cameraDevice: CameraDevice) {
                    camera = cameraDevice
                }

                override fun onError(cameraDevice: CameraDevice, errorCode: Int) {
                    camera = cameraDevice
                    onCameraError(errorCode.toString())
                }

            }, null)
        } catch (e: Exception) {
            handleException(e)
        }
        return this;
    }

    override fun hasFlash(): Boolean = false

    // Toggles the torch; flashMode is not used
    override fun setFlash(flashMode: Int): Boolean {
        // Below Android M no torch call is made, so the state is left alone and the old value is
        // returned.
        val fm = !flashLightEnabled
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setTorchMode(cameraId!!, fm)
                flashLightEnabled = fm
            }
        } catch (e: CameraAccessException) {
            handleException(e)
        }
        return flashLightEnabled
    }

    override fun startPreview() {
    }
}
