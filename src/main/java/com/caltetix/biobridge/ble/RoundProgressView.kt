/*
 * Custom view that draws a circular percentage ring from one clamped progress value; setProgress
 * stores the value and redraws.
 */
package com.caltetix.biobridge.ble

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The fingertip-measurement ring of CameraActivity: a grey track and a red arc that covers
 * progress/100 of the circle, clockwise from the top, with the percentage in the middle.
 */
class RoundProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * The sizes below are in dp, turned into pixels by the screen density.
     */
    private val density = context.resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * density
        color = Color.rgb(0xE0, 0xE0, 0xE0)
    }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * density
        strokeCap = Paint.Cap.ROUND
        color = Color.rgb(0xE5, 0x39, 0x35)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x44, 0x44, 0x44)
        textSize = 24 * density
        textAlign = Paint.Align.CENTER
    }
    private val oval = RectF()

    private var mProgress: Int = 0

    /** 0..100. */
    val progress: Int
        get() = mProgress

    /** Values outside 0..100 are clamped. */
    fun setProgress(progress: Int) {
        // 120 becomes 100 and -5 becomes 0, so the arc never passes a full turn.
        mProgress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The oval is pulled in by half a stroke so the stroke's outer edge stays inside the
        // padding.
        val inset = trackPaint.strokeWidth / 2
        oval.set(paddingLeft + inset, paddingTop + inset,
            width - paddingRight - inset, height - paddingBottom - inset)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // The arc starts at -90°, the top, and sweeps clockwise, so progress 25 sweeps 90°;
        // multiplying 360f first keeps the sweep a float.
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, arcPaint)
        // ascent is negative, so this places the text's visual centre on the oval's middle.
        val baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText("$progress%", oval.centerX(), baseline, textPaint)
    }
}
