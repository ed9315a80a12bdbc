/*
 * Draws a horizontal scale with a value label above a bar image, two range numbers and two end
 * captions below the bar, and a marker bitmap at the value's position. Call setImage first,
 * because onDraw draws nothing until both bitmaps exist. setProgress stores the value and triggers
 * a redraw. setRange only changes the boundaries used on the next draw.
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

class ImmunityScaleImageView(context: Context, attributeSet: AttributeSet) :
        View(context, attributeSet) {

    private lateinit var mBarBitmap: Bitmap
    private lateinit var mKeDuBitmap: Bitmap

    private val mBarPaint = Paint()
    private val mTextPaint = Paint()

    /**
     * While this holds -1 the marker bitmap is skipped.
     */
    private var mProgress = -1f
    private var range = 55f
    private var range2 = 75f

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (this::mBarBitmap.isInitialized && this::mKeDuBitmap.isInitialized && canvas != null) {
            val linePxHeight = mTextPaint.textSize
            mTextPaint.textAlign = Paint.Align.LEFT
            //画顶端刻度
            var textY = mTextPaint.textSize
            mTextPaint.textAlign = Paint.Align.CENTER
            // Places range at a third and range2 at two thirds of the width. With 55 and 75, a
            // value of 35 maps to 0, 55 to width/3, 75 to 2/3 width and 95 to the full width.
            var textX = ((canvas.width * (mProgress - (2 * range - range2))) / (3 * (range2 - range)))
            // The 92 threshold is a fixed number and does not depend on range or range2.
            if (textX < 0f) {
                textX = 0f
            } else if (mProgress > 92) {
                textX = canvas.width * 0.95f
            }
            canvas.drawText(mProgress.toString(), textX, textY - 2, mTextPaint)

            var barY = linePxHeight + textY * 0.5f

            // The source rect covers the whole bitmap, and the destination stretches it to the
            // canvas width at its own height.
            var barRectF = Rect()
            barRectF.left = 0
            barRectF.top = 0
            barRectF.right = mBarBitmap.width
            barRectF.bottom = mBarBitmap.height

            var barRect = Rect()
            barRect.left = 0
            barRect.top = barY.toInt()
            (barRect.top + mBarBitmap.height).let {
                barRect.right = canvas.width
                barRect.bottom = it
            }
            canvas.drawBitmap(mBarBitmap, barRectF, barRect, mBarPaint)

            //画区间刻度.
            barY += mBarBitmap.height + mTextPaint.textSize * 1.5f

            mTextPaint.textAlign = Paint.Align.CENTER
            // These thirds match where the position formula puts range and range2.
            canvas.drawText(range.toString(), width * 0.33f, barY, mTextPaint)
            canvas.drawText(range2.toString(), width * 0.66f, barY, mTextPaint)

            mTextPaint.textAlign = Paint.Align.LEFT
            canvas.drawText("免疫力差", 5f, barY, mTextPaint)

            mTextPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText("免疫力好", width.toFloat() - 5, barY, mTextPaint)
            if (mProgress != -1f) {
                // Uses the same x formula as the label but without clamping, shifted 15px left,
                // with its top at the label baseline.
                canvas.drawBitmap(mKeDuBitmap, (((canvas.width * (mProgress - (2 * range - range2)))
                        / (3 * (range2 - range)))) - 15, textY, mBarPaint)
            }
        }
    }

    /*
     * 设置图片源
     */
    fun setImage(bar: Int = R.drawable.bar4part) {
        var barBitmap = BitmapFactory.decodeResource(context.resources, bar)
        var displayMetrics = resources.displayMetrics
        // Also writes the screen size into the shared Screen fields.
        Screen.mScreenWidth = displayMetrics.widthPixels
        Screen.mScreenHeight = displayMetrics.heightPixels

        // Keeps the aspect ratio: on a 1080px screen a 400x40 image becomes 864x86.
        var iWidth = (Screen.mScreenWidth * 0.8).toInt()
        var barHeight = barBitmap.height.toFloat() / barBitmap.width * iWidth
        mBarBitmap = Bitmap.createScaledBitmap(barBitmap, iWidth, barHeight.toInt(), true)

        mBarPaint.isAntiAlias = true
        mTextPaint.isAntiAlias = true

        mTextPaint.color = getResourceColor(context, R.color.color555)
        mTextPaint.textSize = getDimensPx(context, R.dimen.text_small)

        var keDuBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_kedu)
        // The marker is 1.5 times the bar's height and keeps its own aspect ratio.
        mKeDuBitmap = Bitmap.createScaledBitmap(keDuBitmap, (barHeight * 1.5f * (keDuBitmap.width.toFloat() / keDuBitmap.height)).toInt(),
                (barHeight * 1.5f).toInt(), true)
    }

    fun setProgress(progress: Float) {
        mProgress = progress
        postInvalidate()
    }

    /**
     * Does not invalidate, so call it before setProgress for the new boundaries to be drawn.
     */
    fun setRange(range: Float, range2: Float) {
        this.range = range
        this.range2 = range2
    }
}
