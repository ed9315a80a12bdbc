/*
 * install registers camera 0 with Robolectric's CameraManager, and surfaceReady gives the found
 * TextureView its SurfaceTexture. The session and device shadows start and stop a daemon thread
 * that posts onSurfaceTextureUpdated to the main looper every 1000 / 24 = 41 ms, and getBitmap
 * then paints colour(). The state lives in this object, so uninstall ends each run.
 */
package camera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.hardware.camera2.impl.CameraDeviceImpl
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraDeviceImpl
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Stand-in for a phone's back camera with its torch (camera2) and a fingertip on the lens, as
 * CameraActivity uses it, on Robolectric's camera2 shadows: camera "0" with the stream
 * configuration map (1280x720 preview sizes), the SurfaceTexture that the window gives a
 * TextureView, and preview frames at 24 per second while a repeating request runs: with the torch
 * on (FLASH_MODE_TORCH) the lit fingertip is red, its red level pulsing at [bpm] beats a minute
 * (the blood flow); without the torch the frame is grey. Closing the device or the session stops
 * the frames. The shadows below must be in the run's @Config(shadows).
 */
object FingertipCamera {
    /** The pulse the fingertip has, in beats a minute. */
    @Volatile var bpm = 75

    private const val FPS = 24
    @Volatile private var textureView: TextureView? = null
    @Volatile private var frames: Thread? = null
    @Volatile private var torch = false

    fun install(context: Context, bpm: Int) {
        this.bpm = bpm
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1280, 720)).addOutputSize(Size(640, 480)).build())
        Shadow.extract<ShadowCameraManager>(context.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
            .addCamera("0", characteristics)
    }

    /** The screen's TextureView gets its SurfaceTexture, as the window gives it when it is drawn. */
    fun surfaceReady(activity: Activity) {
        val view = textureView(activity.window.decorView) ?: return
        val texture = SurfaceTexture(false)
        view.setSurfaceTexture(texture)
        textureView = view
        view.surfaceTextureListener?.onSurfaceTextureAvailable(texture, view.width, view.height)
    }

    /** The colour of the frame seen now: a red level pulsing at [bpm] with the torch on, else grey. */
    fun colour(now: Long = System.currentTimeMillis()): Int {
        if (!torch) return Color.rgb(60, 60, 60)
        // Example: at 75 bpm one beat lasts 60000 / 75 = 800 ms, and the red level swings between
        // 140 and 240.
        val red = 190 + 50 * sin(2 * PI * now * bpm / 60_000.0)
        return Color.rgb(red.roundToInt(), 0, 0)
    }

    @Synchronized
    fun startFrames(request: CaptureRequest) {
        torch = request.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH
        // A later repeating request only changes the torch; one frame thread runs at a time.
        if (frames != null) return
        val main = Handler(Looper.getMainLooper())
        frames = Thread {
            try {
                while (!Thread.currentThread().isInterrupted) {
                    main.post {
                        val view = textureView
                        if (frames != null && view != null) view.surfaceTextureListener?.onSurfaceTextureUpdated(view.surfaceTexture!!)
                    }
                    Thread.sleep(1000L / FPS)
                }
            } catch (e: InterruptedException) {
            }
        }.apply { isDaemon = true; start() }
    }

    @Synchronized
    fun stopFrames() {
        frames?.interrupt()
        frames = null
        torch = false
    }

    /** Ends the run's camera: no more frames, no screen. */
    fun uninstall() {
        stopFrames()
        textureView = null
    }

    private fun textureView(v: View): TextureView? = when (v) {
        is TextureView -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { textureView(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}

/** The frame the window would copy out of the camera's SurfaceTexture: the fingertip's colour. */
@Implements(TextureView::class)
class ShadowFingertipTextureView : ShadowTextureView() {
    @Implementation
    protected fun getBitmap(bitmap: Bitmap): Bitmap {
        bitmap.eraseColor(FingertipCamera.colour())
        return bitmap
    }
}

/** A repeating request starts the frames (with the torch as the request sets it); closing stops them. */
@Implements(value = CameraCaptureSessionImpl::class, isInAndroidSdk = false)
class ShadowFingertipSession : ShadowCameraCaptureSessionImpl() {
    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        FingertipCamera.startFrames(request)
        return super.setRepeatingRequest(request, callback, handler)
    }

    @Implementation
    override fun close() {
        FingertipCamera.stopFrames()
        super.close()
    }
}

/**
 * Closing the camera device stops the frames; a session asked for with no handler reports on the
 * calling thread's looper, as the platform does (Robolectric's shadow needs a handler).
 */
@Implements(value = CameraDeviceImpl::class, isInAndroidSdk = false)
class ShadowFingertipDevice : ShadowCameraDeviceImpl() {
    @Implementation
    override fun createCaptureSession(outputs: List<Surface>, callback: CameraCaptureSession.StateCallback, handler: Handler?) =
        super.createCaptureSession(outputs, callback, handler ?: Handler(Looper.myLooper()!!))

    @Implementation
    override fun close() {
        FingertipCamera.stopFrames()
        super.close()
    }
}
