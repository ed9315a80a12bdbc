/*
 * A custom View draws a horizontal scale: three labels across the top, a bar image stretched to
 * the view's width, two range numbers and two end labels beneath it, and an optional marker image
 * placed by the progress value. setImage must run first, because onDraw draws nothing until both
 * bitmaps exist; it also writes the display size into the shared Screen fields. setProgress stores
 * a value and requests a redraw, while setRange changes the numbers and the marker mapping but
 * requests no redraw.
 */
package com.caltetix.biobridge.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.Screen
import fan.zhang.system.func.getDimensPx
import fan.zhang.system.func.getResourceColor

class BloodPressureScaleImageView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    private val mBarPaint = Paint()
    private val mTextPaint = Paint()
    /**
     * -1 means no marker is drawn, so a real progress of exactly -1f is hidden.
     */
    private var mProgress = -1f
    private var range = 60f
    private var range2 = 90f
    private lateinit var mBarBitmap: Bitmap
    private lateinit var mKeDuBitmap: Bitmap

    fun setImage(bar: Int = R.drawable.bar3part) {
        val image = BitmapFactory.decodeResource(context.resources, bar)
        val dm = resources.displayMetrics
        Screen.mScreenWidth = dm.widthPixels
        Screen.mScreenHeight = dm.heightPixels

        val size = (Screen.mScreenWidth * .8).toInt()
        // Keeps the bar's aspect ratio at 80% of screen width: for example, a 500x50 image on a
        // 1000px screen becomes 800x80.
        val finalHeight = image.height.toFloat() / image.width * size
        mBarBitmap = Bitmap.createScaledBitmap(image, size, finalHeight.toInt(), true)
        mBarPaint.isAntiAlias = true
        mTextPaint.isAntiAlias = true
        mTextPaint.color = getResourceColor(context, R.color.color555)
        mTextPaint.textSize = getDimensPx(context, R.dimen.text_small).toFloat()
        val kedu = BitmapFactory.decodeResource(context.resources, R.drawable.ic_kedu)
        // The marker is 1.5 times the bar's height, and its width is scaled to keep its own aspect
        // ratio.
        val kfinal = finalHeight*1.5f
        mKeDuBitmap = Bitmap.createScaledBitmap(kedu, (kedu.width.toFloat() / kedu.height * kfinal).toInt(), kfinal.toInt(),
            true
        )
    }

    fun setProgress(progress: Float) {
        mProgress = progress
        postInvalidate()
    }

    /**
     * The new values only appear on the next redraw, because this method does not invalidate the
     * view.
     */
    fun setRange(range: Float, range2: Float) {
        this.range = range
        this.range2 = range2
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!this::mBarBitmap.isInitialized || !this::mKeDuBitmap.isInitialized || canvas == null) return
        val textHeight = mTextPaint.textSize
        mTextPaint.textAlign = Paint.Align.LEFT
        canvas.drawText("厥証虛勞", 5f, textHeight, mTextPaint)
        mTextPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText("肝陽上亢", this.width.toFloat() - 5f, textHeight, mTextPaint)
        mTextPaint.textAlign = Paint.Align.CENTER
        canvas.drawText("心火腎水調和", this.width.toFloat() / 2f, textHeight, mTextPaint)
        val bt = textHeight * 1.5f
        val src = Rect()
        src.left = 0
        src.top = 0
        src.right = mBarBitmap.width
        src.bottom = mBarBitmap.height
        val dst = Rect()
        dst.left = 0
        dst.top = bt.toInt()
        dst.right = canvas.width
        // Only the width is stretched to the canvas; the height stays at the scaled bitmap height.
        dst.bottom = bt.toInt() + mBarBitmap.height
        canvas.drawBitmap(mBarBitmap, src, dst, mBarPaint)
        val buttomText = bt + mBarBitmap.height + mTextPaint.textSize * 1.5f
        mTextPaint.textAlign = Paint.Align.CENTER
        canvas.drawText(range.toString(), this.width.toFloat() * .33f, buttomText, mTextPaint)
        canvas.drawText(range2.toString(), this.width.toFloat() * .66f, buttomText, mTextPaint)
        mTextPaint.textAlign = Paint.Align.LEFT
        canvas.drawText("低位压", 5f, buttomText, mTextPaint)
        mTextPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText("高位压", this.width.toFloat() - 5f, buttomText, mTextPaint)
        // With range 60 and range2 90, the scale runs from 30 (2*60-90) across a span of 90
        // ((90-60)*3). Progress 75 on a 900px canvas gives 900*45/90 = 450, and after the 15px
        // shift the marker's left edge is drawn at 435.
        if (mProgress != -1f) {
            // The bar spans three equal parts, so range..range2 maps onto its middle third
            canvas.drawBitmap(
                mKeDuBitmap,
                (canvas.width.toFloat() * (mProgress - (2 * range - range2))) / ((range2 - range) * 3) - 15,
                textHeight,
                mBarPaint
            )
        }
    }

}
