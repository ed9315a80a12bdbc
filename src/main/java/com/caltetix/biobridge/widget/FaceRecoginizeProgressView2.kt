/*
 * Draws a circular ring whose arc fills clockwise from the top, and the drawing drives its own
 * animation. Each onDraw calls continueRun to grow the sweep and post the next redraw, unless the
 * ring is full or paused. start must come first, since it sets the callback, the step delay and a
 * nonzero sweep. fastRun and pauseRun only change state that the next onDraw reads. Progress
 * reaches the callback as a whole percent each time it changes.
 */
package com.caltetix.biobridge.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.caltetix.biobridge.R

import fan.zhang.system.func.dp2px
import fan.zhang.utils.logI
import fan.zhang.utils.logd

class FaceRecoginizeProgressView2 @JvmOverloads constructor(context: Context, set: AttributeSet) : View(context, set) {


    private val mProgressPaint = Paint()
    private val mOuterPaint = Paint()
    private val mCirclePaint = Paint()

    private var mSweepAngle = 0f
    private var mFastSpeed = false
    private var mPaintWidth = 0f
    private var mDelayTimeMills = 0L
    private var mStartTimeMills = 0L
    private var mPaused = false
    private var mProgress = 0
    /**
     * onDraw sets this to true once the reported percent reaches 100.
     */
    var mComplete = false
    private var mProgressCallback: ((Int, Boolean) -> Unit)? = null

    init {
        mPaintWidth = context.dp2px(5f).toFloat()
        mProgressPaint.color = resources.getColor(R.color.colorPulseRuler)
        mProgressPaint.strokeWidth = mPaintWidth
        mProgressPaint.isAntiAlias = true
        mProgressPaint.style = Paint.Style.STROKE

        mOuterPaint.color = resources.getColor(R.color.titleColor)
        mOuterPaint.strokeWidth = mPaintWidth
        mOuterPaint.isAntiAlias = true
        mOuterPaint.style = Paint.Style.STROKE

        mCirclePaint.color = resources.getColor(R.color.colorPrimaryBlue)
        mCirclePaint.strokeWidth = context.dp2px(1f).toFloat()
        mCirclePaint.isAntiAlias = true
        mCirclePaint.style = Paint.Style.STROKE
    }

    fun start(timeMills: Long = 23000, progressCallBack: (Int, Boolean) -> Unit) {
        mProgressCallback = progressCallBack
        mComplete = false
        mPaused = false
        mFastSpeed = false
        // Spreads the run over 360 one-degree steps, so the default 23000 ms gives 23000 / 360 =
        // 63 ms per step in integer division.
        mDelayTimeMills = timeMills / 360
        mStartTimeMills = System.currentTimeMillis()
        mSweepAngle = 0f
        // A nonzero sweep is what lets onDraw pass its start check and keep the cycle going.
        mSweepAngle += 1
        postInvalidateDelayed(mDelayTimeMills)
    }

    fun fastRun() {
        // With no delay and 2.5 degree steps, the rest of the ring goes quickly: 180 degrees left
        // takes 72 redraws.
        mDelayTimeMills = 0
        mFastSpeed = true
    }

    fun pauseRun() {
        // Takes effect at the next onDraw, which then skips continueRun, so no redraw is posted
        // until continueRun is called.
        mPaused = true
    }

    fun continueRun() {
        mPaused = false
        mSweepAngle += if (mFastSpeed) {
            2.5f
        } else {
            1f
        }
        postInvalidateDelayed(mDelayTimeMills)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            drawCircle(width / 2f, height / 2f, (width - mPaintWidth * 2) / 2, mCirclePaint)
            val half = mPaintWidth / 2
            val right = width - half
            val bottom = height - half
            // Three fixed 60 degree arcs start at -90, 30 and 150 degrees, spaced 120 degrees
            // apart.
            drawArc(half, half, right, bottom, -90f, 60f, false, mOuterPaint)
            drawArc(half, half, right, bottom, 30f, 60f, false, mOuterPaint)
            drawArc(half, half, right, bottom, 150f, 60f, false, mOuterPaint)
            // The progress arc is inset one paint width further than the outer arcs, so the two
            // rings do not overlap.
            val left = half + mPaintWidth
            drawArc(left, left, width - left, height - left, -90f, mSweepAngle, false, mProgressPaint)
            if (mSweepAngle - 0.1f > 0) {
                if (mSweepAngle >= 360) {
                    logI("结束，耗时：${System.currentTimeMillis() - mStartTimeMills}")
                } else if (mPaused) {
                    logd("暂停...")
                } else {
                    continueRun()
                }
                // Truncates to a whole percent: a sweep of 180 gives 50, and 360 gives 100.
                val temp = (mSweepAngle * 100f / 360).toInt()
                if (temp != mProgress) {
                    mProgress = temp
                    mComplete = mProgress == 100
                    mProgressCallback?.invoke(mProgress, mComplete)
                }
            }
        }
    }

}
