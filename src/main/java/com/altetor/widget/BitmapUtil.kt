/*
 * Converts raw NV21 camera bytes into an oriented Bitmap by way of an in-memory JPEG.
 */
package com.altetor.widget

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.ByteArrayOutputStream

/**
 * Turns a camera preview frame (NV21) into an upright Bitmap.
 */
object BitmapUtil {

    /**
     * Decodes the [width] x [height] NV21 frame, turns it by [rotation] degrees when [rotate] is
     * set and flips it left to right when [mirror] is set (the front camera's picture is a mirror
     * image).
     */
    @JvmStatic
    fun parseYUVToBitmap(nv21: ByteArray?, width: Int, height: Int, rotation: Int,
                         mirror: Boolean, rotate: Boolean): Bitmap {
        // A null frame throws IllegalArgumentException with this message.
        requireNotNull(nv21) { "no preview frame" }
        val out = ByteArrayOutputStream()
        // BitmapFactory cannot read NV21, so the whole frame is compressed to JPEG at quality 90
        // and then decoded back.
        YuvImage(nv21, ImageFormat.NV21, width, height, null)
                .compressToJpeg(Rect(0, 0, width, height), 90, out)
        val bytes = out.toByteArray()
        val frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?: throw IllegalArgumentException("preview frame could not be decoded")
        val matrix = Matrix()
        // Whole turns are skipped: 360 leaves the matrix untouched, while 270 turns it.
        if (rotate && rotation % 360 != 0) matrix.postRotate(rotation.toFloat())
        // This is applied after the rotation, so the flip is left to right in the already turned
        // picture.
        if (mirror) matrix.postScale(-1f, 1f)
        // With no transform, the decoded frame is returned as it is.
        if (matrix.isIdentity) return frame
        val result = Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
        // createBitmap may hand back its own input, so the decoded frame is freed only when a
        // distinct copy was made.
        if (result !== frame) frame.recycle()
        return result
    }
}
