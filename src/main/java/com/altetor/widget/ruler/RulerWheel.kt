/*
 * Custom view that maps a horizontal scroll offset to a ruler value. Touch drags move the offset,
 * and a fast release flings it through an OverScroller that computeScroll drives frame by frame.
 * Every stop snaps the offset to the nearest tick. onDraw uses the same offset to draw only the
 * ticks near the centre mark. setRulerInformation resets both the range and the position.
 */
package com.altetor.widget.ruler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller

import com.caltetix.biobridge.R

import fan.zhang.system.func.dp2px
import fan.zhang.system.func.getResourceColor

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * A horizontal ruler that is dragged (or flung) under a fixed centre mark to pick a whole number
 * of units between 0 and the maximum. A long tick with its number marks every 10 units. With
 * decimal set one unit is a tenth, so 655 units read 65.5. The picked value is shown above the
 * ticks with its unit.
 */
class RulerWheel(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {

    /**
     * What the ruler shows: [unit] after the value, [label] before it (may be empty), the
     * starting [value] and the [max] in units, and whether a unit is a tenth ([decimal]).
     */
    data class RulerDescribe(val unit: String, val label: String, val value: Int, val max: Int, val decimal: Boolean)

    /**
     * Placeholder until setRulerInformation is called: a range of 0..100 in whole units.
     */
    private var mDescribe = RulerDescribe("", "", 0, 100, false)
    /**
     * Pixel gap between neighbouring ticks; every offset is measured in multiples of it.
     */
    private val mTickSpace = context.dp2px(8f).toFloat()
    /** Pixels scrolled from unit 0; the unit under the centre mark is mOffset / mTickSpace. */
    private var mOffset = 0f
    /**
     * Finger x at the last down or move event, so each move scrolls by the change since then.
     */
    private var mLastX = 0f
    private val mScroller = OverScroller(context)
    /**
     * Obtained on the first event of a gesture and recycled at up or cancel, so each gesture
     * starts with a fresh tracker.
     */
    private var mVelocityTracker: VelocityTracker? = null
    private val mMinFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity

    private val mTickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getResourceColor(R.color.color555)
        strokeWidth = context.dp2px(1f).toFloat()
        textSize = context.dp2px(12f).toFloat()
        textAlign = Paint.Align.CENTER
    }
    private val mMarkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getResourceColor(R.color.colorPrimaryBlue)
        strokeWidth = context.dp2px(3f).toFloat()
        textSize = context.dp2px(22f).toFloat()
        textAlign = Paint.Align.CENTER
    }

    /** The picked value in units. */
    val valueInt: Int
        get() = (mOffset / mTickSpace).roundToInt().coerceIn(0, mDescribe.max)

    /** The picked value as read: in tenths divided by ten when decimal is set. */
    val value: Float
        get() = if (mDescribe.decimal) valueInt / 10f else valueInt.toFloat()

    fun setRulerInformation(describe: RulerDescribe) {
        mDescribe = describe
        mScroller.forceFinished(true)
        // The value is clamped before use, so a describe with value 150 and max 100 starts at 100.
        // The running fling is stopped first so it cannot move the new position afterwards.
        mOffset = describe.value.coerceIn(0, describe.max) * mTickSpace
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val tracker = mVelocityTracker ?: VelocityTracker.obtain().also { mVelocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mScroller.forceFinished(true)
                mLastX = event.x
                // Keeps a scrolling parent from taking over the horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Dragging left raises the offset: a finger moving from x 200 to 180 scrolls 20 px
                // towards larger values.
                moveTo(mOffset + mLastX - event.x)
                mLastX = event.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Velocity is measured in pixels per second.
                tracker.computeCurrentVelocity(1000)
                val velocity = tracker.xVelocity.toInt()
                tracker.recycle()
                mVelocityTracker = null
                // Slow releases snap at once, while fast ones fling.
                if (abs(velocity) > mMinFlingVelocity) {
                    // The velocity is negated because a leftward swipe, which is negative, must
                    // raise the offset. The fling stays within 0..max ticks.
                    mScroller.fling(mOffset.toInt(), 0, -velocity, 0, 0, (mDescribe.max * mTickSpace).toInt(), 0, 0)
                    postInvalidateOnAnimation()
                } else {
                    snapToUnit()
                }
            }
        }
        return true
    }

    override fun computeScroll() {
        // Called on each frame while a fling runs; it returns false once the scroller has stopped.
        if (mScroller.computeScrollOffset()) {
            moveTo(mScroller.currX.toFloat())
            // A fling rarely ends exactly on a tick, so its end position is snapped.
            if (mScroller.isFinished) snapToUnit() else postInvalidateOnAnimation()
        }
    }

    private fun moveTo(offset: Float) {
        // Every position change goes through this clamp to 0..max ticks.
        mOffset = offset.coerceIn(0f, mDescribe.max * mTickSpace)
        invalidate()
    }

    /**
     * Rounds to the nearest unit through valueInt: with a 16 px gap, an offset of 100 px (6.25
     * units) settles at 96 px.
     */
    private fun snapToUnit() = moveTo(valueInt * mTickSpace)

    private fun unitText(units: Int): String =
            if (mDescribe.decimal) (units / 10f).toString() else units.toString()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val tickTop = height * 0.45f
        val longTick = height * 0.3f

        // Empty parts are dropped before joining, so no label, 655 tenths and unit cm give "65.5
        // cm".
        val valueText = listOf(mDescribe.label, unitText(valueInt), mDescribe.unit)
                .filter { it.isNotEmpty() }.joinToString(" ")
        canvas.drawText(valueText, centerX, tickTop - mMarkPaint.textSize * 0.6f, mMarkPaint)

        // Only units within half the view width of the offset are drawn. The range is widened by
        // one tick on each side and clamped to 0..max.
        val first = floor((mOffset - centerX) / mTickSpace).toInt().coerceAtLeast(0)
        val last = ceil((mOffset + centerX) / mTickSpace).toInt().coerceAtMost(mDescribe.max)
        for (unit in first..last) {
            // The unit at the offset lands on centerX, and the others sit one tick gap apart from
            // it.
            val x = centerX + unit * mTickSpace - mOffset
            val length = when {
                // Tens get the long tick, fives get 70% of it and the rest get 45%.
                unit % 10 == 0 -> longTick
                unit % 5 == 0 -> longTick * 0.7f
                else -> longTick * 0.45f
            }
            canvas.drawLine(x, tickTop, x, tickTop + length, mTickPaint)
            if (unit % 10 == 0) {
                // Long ticks use integer tenths, so unit 650 is labelled 65 while the value text
                // shows 65.0.
                val label = if (mDescribe.decimal) (unit / 10).toString() else unit.toString()
                canvas.drawText(label, x, tickTop + longTick + mTickPaint.textSize * 1.3f, mTickPaint)
            }
        }
        // The fixed centre mark is drawn last so it sits over the ticks, and it is one stroke
        // width longer at each end.
        canvas.drawLine(centerX, tickTop - mMarkPaint.strokeWidth, centerX, tickTop + longTick + mMarkPaint.strokeWidth, mMarkPaint)
    }
}
