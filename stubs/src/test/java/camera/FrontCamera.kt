/*
 * The constructor replaces Robolectric's camera list, and surfaceReady fires the surface
 * callbacks. frame reads the activity's private mCamera by reflection and, while it previews,
 * hands over a copy of an NV21 frame built once per preview size.
 */
package camera

import android.app.Activity
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.hyq.hm.hyperlandmark.OpenCVActivity
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSurfaceView
import java.awt.image.BufferedImage
import java.io.OutputStream
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import javax.imageio.stream.MemoryCacheImageOutputStream

/**
 * Stand-in for a phone's front camera (android.hardware.Camera) as OpenCVActivity uses it, on
 * Robolectric's camera shadow: a back camera 0 and a front camera 1 (orientation 270), the surface
 * callbacks that Robolectric's FakeSurfaceHolder never sends (the host's part when a SurfaceView
 * gets its surface), and preview frames: the image the run gives, held upright before the phone,
 * as the front sensor mounted at 270° delivers it (landscape, i.e. the upright picture rotated and
 * mirrored, which is its transpose), scaled to the preview size and in NV21. Its face detector
 * reports nothing (no face count is sent).
 */
class FrontCamera(private val image: BufferedImage) {
    private val frames = HashMap<Pair<Int, Int>, ByteArray>()

    init {
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
    }

    /** The screen's surface is created and sized, as the window does when the screen is shown. */
    fun surfaceReady(activity: Activity) {
        val view = surfaceView(activity.window.decorView) ?: return
        val holder = Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder
        for (callback in holder.callbacks.toList()) callback.surfaceCreated(holder)
        holder.emitSurfaceChanged(ImageFormat.NV21, view.width, view.height)
    }

    /** One preview frame to the screen's open camera; false when no camera is previewing. */
    fun frame(activity: OpenCVActivity): Boolean {
        val camera = OpenCVActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(activity) as Camera?
            ?: return false
        val shadow = Shadow.extract<ShadowCamera>(camera)
        if (!shadow.isPreviewing) return false
        val size = camera.parameters.previewSize
        val data = frames.getOrPut(size.width to size.height) { nv21(image, size.width, size.height) }
        shadow.invokePreviewCallback(data.copyOf())
        return true
    }

    private fun surfaceView(v: View): SurfaceView? = when (v) {
        is SurfaceView -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { surfaceView(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    companion object {
        /**
         * The sensor's width x height NV21 frame of the upright image (scaled to height x width and
         * transposed): the Y plane, then V and U of each 2x2 block.
         */
        fun nv21(image: BufferedImage, width: Int, height: Int): ByteArray {
            val upright = BufferedImage(height, width, BufferedImage.TYPE_INT_RGB)
            upright.createGraphics().apply { drawImage(image, 0, 0, height, width, null); dispose() }
            val out = ByteArray(width * height * 3 / 2)
            for (y in 0 until height) for (x in 0 until width) {
                val rgb = upright.getRGB(y, x)
                val r = rgb shr 16 and 0xff
                val g = rgb shr 8 and 0xff
                val b = rgb and 0xff
                out[y * width + x] = clamp(0.299 * r + 0.587 * g + 0.114 * b).toByte()
                if (y % 2 == 0 && x % 2 == 0) {
                    val i = width * height + (y / 2) * width + x
                    out[i] = clamp(0.5 * r - 0.419 * g - 0.081 * b + 128).toByte()
                    out[i + 1] = clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128).toByte()
                }
            }
            return out
        }

        fun clamp(v: Double): Int = v.toInt().coerceIn(0, 255)
    }
}

/**
 * Stand-in for the platform's native YUV-to-JPEG encoder (YuvImage.compressToJpeg), which
 * Robolectric does not have: the NV21 data inside the rectangle, turned back into RGB and written
 * as a JPEG of the given quality with the JDK's encoder. Other YUV formats are refused (false).
 */
@Implements(YuvImage::class)
class ShadowJpegYuvImage {
    @RealObject
    lateinit var real: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        // The platform encodes YUY2 too and throws IllegalArgumentException for a quality outside
        // 0..100 or a rectangle not inside the image; this shadow refuses YUY2 and checks neither.
        if (real.yuvFormat != ImageFormat.NV21) return false
        val w = real.width
        val h = real.height
        val data = real.yuvData
        val rgb = BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB)
        for (y in rectangle.top until rectangle.bottom) for (x in rectangle.left until rectangle.right) {
            val luma = data[y * w + x].toInt() and 0xff
            // Rows are taken as width bytes apart; the strides given to YuvImage, which the
            // platform's encoder uses, are ignored here.
            val i = w * h + (y / 2) * w + (x / 2) * 2
            val v = (data[i].toInt() and 0xff) - 128
            val u = (data[i + 1].toInt() and 0xff) - 128
            val r = FrontCamera.clamp(luma + 1.402 * v)
            val g = FrontCamera.clamp(luma - 0.344 * u - 0.714 * v)
            val b = FrontCamera.clamp(luma + 1.772 * u)
            rgb.setRGB(x - rectangle.left, y - rectangle.top, (r shl 16) or (g shl 8) or b)
        }
        val writer = ImageIO.getImageWritersByFormatName("jpeg").next()
        val param = writer.defaultWriteParam.apply {
            compressionMode = ImageWriteParam.MODE_EXPLICIT
            compressionQuality = quality / 100f
        }
        MemoryCacheImageOutputStream(stream).use { out ->
            writer.output = out
            writer.write(null, IIOImage(rgb, null, null), param)
        }
        writer.dispose()
        return true
    }
}
