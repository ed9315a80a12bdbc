/*
 * Draws a circular progress ring that fills clockwise from the top over a set duration and reports
 * whole-percent progress to a callback. start resets the fields and posts the first redraw. After
 * that, each onDraw draws the ring, advances the sweep through continueRun and posts the next
 * delayed redraw, so the animation runs as a chain of invalidations. pauseRun makes onDraw stop
 * that chain, continueRun restarts it, and fastRun removes the delay and enlarges each step.
 */
package com.altetor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.caltetix.biobridge.R

import fan.zhang.system.func.dp2px
import fan.zhang.utils.logI
import fan.zhang.utils.logd

class FaceRecoginizeProgressView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    private var mSweepAngle = 0f
    private var mDelayTimeMills = 0L
    private var mPaused = false
    private var mStartTimeMills = 0L
    private var mProgressCallback:((Int, Boolean) -> Unit)? = null
    private val mProgressPaint = Paint()
    private val mOuterPaint = Paint()
    private val mCirclePaint = Paint()
    private val mPaintWidth = dp2px(context, 5f).toFloat()

    init {
        mProgressPaint.color = resources.getColor(R.color.colorPulseRuler)
        mProgressPaint.strokeWidth = mPaintWidth
        mProgressPaint.isAntiAlias = true
        mProgressPaint.style = Paint.Style.STROKE

        mOuterPaint.color = resources.getColor(R.color.titleColor)
        mOuterPaint.strokeWidth = mPaintWidth
        mOuterPaint.isAntiAlias = true
        mOuterPaint.style = Paint.Style.STROKE

        mCirclePaint.color = resources.getColor(R.color.colorPrimaryBlue)
        mCirclePaint.strokeWidth = dp2px(context, 1f).toFloat()
        mCirclePaint.isAntiAlias = true
        mCirclePaint.style = Paint.Style.STROKE
    }

    fun start(duration: Long = 23000L, progressCallBack:(Int, Boolean) -> Unit) {
        mProgressCallback = progressCallBack
        mComplete = false
        mPaused = false
        mFastSpeed = false
        // The delay per degree uses integer division: the default 23000 ms gives 63 ms, so a full
        // turn takes about 22.7 s plus drawing time. Starting the sweep at 1 lets onDraw pass its
        // above-zero check and keep the chain going.
        mDelayTimeMills = duration / 360
        mStartTimeMills = System.currentTimeMillis()
        mSweepAngle = 0f
        mSweepAngle++
        postInvalidateDelayed(mDelayTimeMills)
    }

    fun pauseRun() {
        mPaused = true
    }

    fun continueRun() {
        mPaused = false
        if(mFastSpeed){
            mSweepAngle+=2.5f
        }else {
            mSweepAngle++
        }
        postInvalidateDelayed(mDelayTimeMills)
    }

    private var mFastSpeed = false

    /**
     * Takes effect from the next continueRun: redraws are then posted with no delay, and each one
     * adds 2.5 degrees instead of 1.
     */
    fun fastRun() {
        mDelayTimeMills = 0
        mFastSpeed = true


    }

    private var mProgress = 0
    var mComplete = false
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            val centerX = width / 2f
            val centerY = height / 2f
            canvas.drawCircle(centerX, centerY, (width - mPaintWidth * 2) / 2, mCirclePaint)
            // Insetting by half the stroke width keeps the thick strokes inside the view bounds.
            // The three 60-degree arcs start 120 degrees apart.
            val mm = mPaintWidth / 2
            val right = width - mm
            val bottom = height - mm
            canvas.drawArc(mm, mm, right, bottom, -90f, 60f, false, mOuterPaint)
            canvas.drawArc(mm, mm, right, bottom, 30f, 60f, false, mOuterPaint)
            canvas.drawArc(mm, mm, right, bottom, 150f, 60f, false, mOuterPaint)
            val m = mm + mPaintWidth
            canvas.drawArc(m, m, width - m, height - m, -90f, mSweepAngle, false, mProgressPaint)
            // A sweep of 0, as before start, posts no redraw and reports nothing. At 360 or more
            // the chain ends; while paused it simply stops, and continueRun resumes it.
            if (mSweepAngle - 0.1f > 0) {
                if (mSweepAngle >= 360) {
                    logI("结束，耗时：${System.currentTimeMillis() - mStartTimeMills}")
                } else if (mPaused) {
                    logd("暂停...")
                } else {
                    continueRun()
                }
                // The percent is truncated, so 180 degrees gives 50. The callback fires only when
                // the percent changes, and it reports complete only when the percent is exactly
                // 100.
                val p = (mSweepAngle * 100 / 360f).toInt()
                if (p != mProgress) {
                    mProgress = p
                    mComplete = p == 100
                    mProgressCallback?.invoke(mProgress, mComplete)
                }
            }

        }
    }
}
