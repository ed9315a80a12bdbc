/*
 * Draws a round clock of the twelve hour branches: an outer ring with a night image, a middle ring
 * with a day image, and a white centre disc. The labels of six day branches run around the inner
 * ring and those of six night branches around the outer ring. Each onDraw calls drawClockView,
 * which reads the current branch, finds its slot among 24 equal 15° slots, turns the images by
 * that slot and highlights the five labels around it. All sizes come from the measured width and
 * height, so the view must be measured before it draws. beforeTimeZhi is synced to nowTimeZhi
 * after each draw, so a draw can tell whether the branch changed since the previous one.
 */
package com.caltetix.biobridge.fan.analysis.lunar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.RegionIterator
import android.util.AttributeSet
import android.view.View
import com.caltetix.biobridge.R
import com.nlf.calendar.Lunar
import fan.zhang.utils.logd
import java.util.Calendar

class LunarHealthView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet){
    private val pi = 3.1415926f
    private val mBluePaint = Paint() //蓝色画笔
    private val mBlackPaint = Paint() // 黑色画笔
    private val clockTextPaint = Paint() // 时钟外围文字画笔
    private val clockDayTextPaint = Paint() // 白天文字部分
    private val clockNightTextPaint = Paint() // 夜晚文字部分
    private val testPaint = Paint() // 测试画笔
    private val smallCirclePaint = Paint() //小圆画笔
    private val smallCircleLinePaint = Paint() //小圆线条画笔
    private val middleCirclePaint = Paint() // 中间圆画笔
    private val bigCircletestPaint = Paint() // 大圆画笔
    private val clockDayTextPath = Path() // 时钟外围文字 路径
    private val clockNightTextPath = Path() // 时钟外围文字 路径
    private val lunar = Lunar()
    /**
     * Set in drawClockView to 360 / 24 = 15°, one slot per entry of the 24-entry label lists;
     * every image rotation and text arc is a multiple of it.
     */
    private var changeAngle = 0f// 每个时钟所占用的角度

    /**
     * Branch copied from nowTimeZhi at the end of each onDraw where the two differ.
     */
    private var beforeTimeZhi = ""

    /**
     * Branch read at the start of each drawClockView; checkTimeZhi compares it with beforeTimeZhi.
     */
    private var nowTimeZhi = ""

    init {
        mBluePaint.isAntiAlias = false
        mBluePaint.color = Color.BLUE
        mBluePaint.style = Paint.Style.STROKE

        mBlackPaint.isAntiAlias = false
        mBlackPaint.color = Color.BLACK
        mBlackPaint.style = Paint.Style.FILL
        mBlackPaint.strokeWidth = 1f
        mBlackPaint.textSize = 60f

        clockTextPaint.isAntiAlias = false
        clockTextPaint.style = Paint.Style.FILL
        clockTextPaint.strokeWidth = 1f
        clockTextPaint.textSize = 60f

        clockDayTextPaint.isAntiAlias = false
        clockDayTextPaint.strokeWidth = 1f
        clockNightTextPaint.isAntiAlias = false
        clockNightTextPaint.strokeWidth = 1f

        smallCirclePaint.isAntiAlias = false
        smallCirclePaint.color = Color.WHITE
        smallCirclePaint.style = Paint.Style.FILL
        smallCirclePaint.strokeWidth = 5f

        smallCircleLinePaint.isAntiAlias = false
        smallCircleLinePaint.color = Color.BLACK
        smallCircleLinePaint.style = Paint.Style.STROKE
        smallCircleLinePaint.strokeWidth = 5f


        middleCirclePaint.isAntiAlias = false
        middleCirclePaint.color = Color.WHITE
        middleCirclePaint.style = Paint.Style.FILL
        middleCirclePaint.strokeWidth = 5f

        bigCircletestPaint.isAntiAlias = false
        bigCircletestPaint.color = Color.BLACK
        bigCircletestPaint.style = Paint.Style.FILL
        bigCircletestPaint.strokeWidth = 5f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawClockView(canvas)

        // Runs after drawing, so during the draw checkTimeZhi still compares the new branch with
        // the previous draw's; after this sync the next draw sees them equal unless the branch
        // changes again.
        if (!checkTimeZhi()){
            beforeTimeZhi = nowTimeZhi
        }
    }

    /**
     * Index of the current branch in dayList by day or nightList by night, reset to 0 on each
     * draw; branches sit at 0, 4, 8, 12, 16 or 20, so times 15° gives the turn, e.g. 未 at 4 gives
     * 60°.
     */
    private var correctTimeZhi = 0

    /**
     * x轴中心
     */
    private fun getCenterX(): Float {
        return getViewWidth() / 2f
    }

    /**
     * y轴中心
     */
    private fun getCenterY(): Float {
        return getViewHeight() / 2f
    }

    /**
     * 获取文字高度
     */
    private fun getPaintHeight(paint: Paint) =
        Math.abs(paint.fontMetrics.bottom - paint.fontMetrics.top)


    private fun getViewWidth() = measuredWidth

    private fun getViewHeight() = measuredHeight


    /**
     * Outer radius: the smaller side divided by 2.02, so the circle sits just inside the view; a
     * 600×600 view gives about 297.03.
     */
    private fun bigCircleRadius(): Float {
        return if (getViewWidth() < getViewHeight()) {
            getViewWidth() / 2.02f
        } else {
            getViewHeight() / 2.02f
        }
    }


    /**
     * Radius of the white centre disc, a third of the smaller side; 200 for a 600×600 view.
     */
    private fun smallCircleRadius(): Float {
        return if (getViewWidth() < getViewHeight()) {
            getViewWidth() / 3f
        } else {
            getViewHeight() / 3f
        }
    }


    /**
     * Midpoint between the small and big radii, about 248.51 for 600×600, so the inner and outer
     * rings are each about 48.5 wide; the day image is scaled to this radius.
     */
    private fun middleCircleRadius(): Float {
        return (bigCircleRadius() - smallCircleRadius()) / 2 + smallCircleRadius()
    }


    /**
     * Radius of the arc the day labels sit on. ringCenter minus halfRing is just
     * smallCircleRadius, so while the abs argument is positive the result is smallCircleRadius
     * plus half the font height minus its bottom descent.
     */
    private fun dayTextBaseLine(): Float {
        val halfRing = Math.abs(middleCircleRadius() - smallCircleRadius()) / 2
        val ringCenter = smallCircleRadius() + halfRing
        val fontMetrics = clockDayTextPaint.fontMetrics
        return Math.abs(ringCenter + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom) - halfRing
    }

    /**
     * Same arithmetic for the outer ring: while positive it is middleCircleRadius plus half the
     * night font height minus its bottom descent.
     */
    private fun nightTextBaseLine(): Float {
        val halfRing = Math.abs(bigCircleRadius() - middleCircleRadius()) / 2
        val ringCenter = middleCircleRadius() + halfRing
        val fontMetrics = clockNightTextPaint.fontMetrics
        return Math.abs(ringCenter + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom) - halfRing
    }


    /**
     * 缩放图片到画布的大小
     */
    private fun resizeBg(bitmap: Bitmap, type: String): Bitmap {
        val matrix = Matrix()
        var scale: Float
        // 中 scales the bitmap width to the middle circle's diameter, e.g. a 1000-pixel-wide bitmap
        // in a 600×600 view gets scale 497.03 / 1000 ≈ 0.497; the height follows by the same
        // factor.
        return if (type == "中") {
            scale = middleCircleRadius() *2 / bitmap.width
            matrix.postScale(scale, scale)
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } else {
            // Any other type scales the width to 99.5% of the smaller view side, 597 for 600×600.
            scale = if (getViewWidth() >= getViewHeight())
                (getViewHeight() / bitmap.width.toFloat() * 0.995f)
            else
                (getViewWidth() / bitmap.width.toFloat() * 0.995f)
            matrix.postScale(scale, scale)
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }

    private fun drawRegion(canvas: Canvas, region: Region, paint: Paint) {
        val iterator = RegionIterator(region)
        val r = Rect()
        while (iterator.next(r)) {
            canvas.drawRect(r, paint)
        }
    }

    private fun getNightBg(): Int {
        val nightBgList = arrayListOf(R.drawable.night_bg1, R.drawable.night_bg2)
        // 2 % 2 + 1 is 1, so the second drawable is returned on every call.
        val chooseNumber = 2 % nightBgList.size + 1
        return nightBgList[chooseNumber]
    }

    /**
     * 获取剪裁后的图片
     */
    private fun getCroppedBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()

        val rect = Rect(0, 0, getViewWidth(), getViewHeight())
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = 0xFF424242.toInt()
        canvas.drawCircle(getCenterX(), getCenterY(), bigCircleRadius(), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * True when the branch read in this draw equals the one kept from the previous draw.
     */
    private fun checkTimeZhi() = nowTimeZhi == beforeTimeZhi

    /**
     * 绘制钟表view
     */
    private fun drawClockView(canvas: Canvas) {


        // Text height is 66% of the inner ring width; the night paint copies it, which fits
        // because both rings have the same width.
        clockDayTextPaint.textSize = (middleCircleRadius() - smallCircleRadius()) * 0.66f
        clockNightTextPaint.textSize = clockDayTextPaint.textSize
        correctTimeZhi = 0
        // The hour branch of the current time, so nowTimeZhi follows the clock on each redraw.
        nowTimeZhi = Lunar().timeZhi

        // 获取当前时间
        val calendar = Calendar.getInstance()
        val day = Lunar.fromDate(calendar.time)

        // Each branch is followed by an arrow, an odd number and a back arrow, 24 labels in all;
        // dayList holds the six branches isDay accepts and nightList holds the other six.
        val dayList = arrayListOf("午", "→", "1", "←", "未", "→", "3", "←", "申", "→", "5", "←", "卯", "→", "7", "←", "辰", "→", "9", "←", "巳", "→", "11", "←")
        val nightList = arrayListOf("子", "→", "1", "←", "丑", "→", "3", "←", "寅", "→", "5", "←", "酉", "→", "7", "←", "戌", "→", "9", "←", "亥", "→", "11", "←")

        //切换背景的旋转角
        changeAngle = 360f / dayList.size

        // Scans the list for the current branch; the branch appears once, so correctTimeZhi ends
        // as its index, or stays 0 if it is not found.
        if (isDay(day)) {
            for (i in dayList.indices) {
                if (day.timeZhi == dayList[i]) {
                    correctTimeZhi = i
                }
            }
        } else {
            for (i in nightList.indices) {
                if (day.timeZhi == nightList[i]) {
                    correctTimeZhi = i
                }
            }
        }

        //内外圆位置
        val dayTextBaseLine = dayTextBaseLine()
        // Square bounds for the day label arc, centred on the view with the day baseline radius;
        // bigCircleRectF below does the same with the night radius.
        var centerRectF = RectF(
            getPointCenter().x - dayTextBaseLine, getPointCenter().y - dayTextBaseLine,
            getPointCenter().x + dayTextBaseLine, getPointCenter().y + dayTextBaseLine
        )

        val nightTextBaseLine = nightTextBaseLine()
        var bigCircleRectF = RectF(
            getPointCenter().x - nightTextBaseLine, getPointCenter().y - nightTextBaseLine,
            getPointCenter().x + nightTextBaseLine, getPointCenter().y + nightTextBaseLine
        )

        logd("dayTextBaseLine()為${dayTextBaseLine()}")
        logd("smallCircleRadius()為${smallCircleRadius()}")

        logd("nightTextBaseLine()為${nightTextBaseLine()}")
        logd("middleCircleRadius()為${middleCircleRadius()}")

        // Order matters: the full-size night image first, then the smaller day image over its
        // middle, then the white disc and its black outline over the centre, so each ring shows
        // one layer, with the labels drawn last on top.
        drawNightCircleBg(canvas, day)

        //绘制白天区域背景
        drawDayCircleBg(canvas, day)

        canvas.drawCircle(getCenterX(), getCenterY(), smallCircleRadius(), smallCirclePaint)

        canvas.drawCircle(getCenterX(), getCenterY(), smallCircleRadius(), smallCircleLinePaint)

        //白天文字（午时到巳时）
        drawClockDayText(dayList, centerRectF, canvas, day, changeAngle)

        //黑夜文字显示（子时到亥时）
        drawClockNightText(nightList, bigCircleRectF, canvas, day, changeAngle)
    }

    /**
     * Draws the day image at middle-circle size, turned by the current slot, and when isDay also
     * the sun image with the same turn and offset. The images are decoded and scaled again on each
     * call.
     */
    private fun drawDayCircleBg(canvas: Canvas, day: Lunar) {
        canvas.save()
        val paint = Paint()

        // 白天背景切图
        val dayBgBitchmap = BitmapFactory.decodeResource(
            resources,
            R.drawable.day_bg, null
        )

        val dayBgBitmap = this.resizeBg(dayBgBitchmap, "中")

        var matrix = Matrix()

        matrix.postScale(1f, 1f)
        // Rotates about the view centre before translating, so the shifted bitmap turns as a whole
        // around that centre. By night the angle comes from the nightList index.
        canvas.rotate(changeAngle*correctTimeZhi, getCenterX(), getCenterY())

        // Evaluates to |middleCircleRadius - centreX|, the left edge that centres a bitmap as wide
        // as the middle diameter: 600×600 gives 300 - 248.51 = 51.49, and 51.49 + 248.51 = 300.
        val x =
            (if (middleCircleRadius() > getCenterX()) middleCircleRadius() else getCenterX()) -
                    if (middleCircleRadius() > getCenterX())
                        getCenterX()
                    else
                        middleCircleRadius()

        val y =
            (if (middleCircleRadius() > getCenterY()) middleCircleRadius() else getCenterY())- if (middleCircleRadius() > getCenterY()) getCenterY()
        else
            middleCircleRadius()

        canvas.translate(x, y)

        canvas.drawBitmap(
            dayBgBitmap,
            matrix,
            paint
        )

        canvas.restore()


        // The sun layer is drawn only in day branches, with the same turn so it lines up with the
        // day image.
        if (isDay(day)) {
            canvas.save()

            canvas.rotate(changeAngle*correctTimeZhi, getCenterX(), getCenterY())

            val x =
                (if (middleCircleRadius() > getCenterX()) middleCircleRadius() else getCenterX()) -
                        if (middleCircleRadius() > getCenterX())
                            getCenterX()
                        else
                            middleCircleRadius()

            val y =
                (if (middleCircleRadius() > getCenterY()) middleCircleRadius() else getCenterY())- if (middleCircleRadius() > getCenterY()) getCenterY()
                else
                    middleCircleRadius()

            canvas.translate(x, y)


            // 阳明照切图
            val dayWithSunBgBitchmap =
                BitmapFactory.decodeResource(resources, R.drawable.day_sun, null)

            val dayWithSunBgBitchmap2 = this.resizeBg(dayWithSunBgBitchmap, "中")

            canvas.drawBitmap(
                dayWithSunBgBitchmap2,
                matrix,
                paint
            )
            canvas.restore()
        }
    }

    /**
     * Draws the outer night image, turned by a random angle on a draw where the branch changed,
     * and when isDay is false also the moon image turned by the current slot.
     */
    private fun drawNightCircleBg(canvas: Canvas, day: Lunar) {
        canvas.save()
        val paint = Paint()

        // 黑夜背景切图
        val nightBgBitchmap = BitmapFactory.decodeResource(
            resources,
            this.getNightBg(), null
        )

        val nightBgBitchmap2 = this.resizeBg(nightBgBitchmap, "大")

        var matrix = Matrix()

        matrix.postScale(1f, 1f)

        // The random angle is not stored, so the next draw with an unchanged branch draws the
        // image unrotated.
        if (!checkTimeZhi()) {
            canvas.rotate(Math.random().toFloat() * 360, getCenterX(), getCenterY())
        }

        // Evaluates to |bigCircleRadius - centreX|, 300 - 297.03 = 2.97 for 600×600; the image is
        // 597 wide there, so it spans about 2.97 to 599.97.
        val x =
            (if (bigCircleRadius() > getCenterX()) bigCircleRadius() else getCenterX()) -
                    if (bigCircleRadius() > getCenterX())
                        getCenterX()
                    else
                        bigCircleRadius()

        val y =
            (if (bigCircleRadius() > getCenterY()) bigCircleRadius() else getCenterY())- if (bigCircleRadius() > getCenterY()) getCenterY()
            else
                bigCircleRadius()

        canvas.translate(x, y)

        canvas.drawBitmap(
            nightBgBitchmap2,
            matrix,
            paint
        )
        canvas.restore()

        // The moon layer is drawn only when isDay is false, turned by the night slot.
        if (!isDay(day)) {
            canvas.save()

            canvas.rotate(changeAngle*correctTimeZhi, getCenterX(), getCenterY())

            val x =
                (if (bigCircleRadius() > getCenterX()) bigCircleRadius() else getCenterX()) -
                        if (bigCircleRadius() > getCenterX())
                            getCenterX()
                        else
                            bigCircleRadius()

            val y =
                (if (bigCircleRadius() > getCenterY()) bigCircleRadius() else getCenterY())- if (bigCircleRadius() > getCenterY()) getCenterY()
                else
                    bigCircleRadius()

            canvas.translate(x, y)


            // 月亮图标切图
            val nightMoonBgBitchmap =
                BitmapFactory.decodeResource(resources, R.drawable.night_moon, null)

            val nightMoonBgBitchmap2 = this.resizeBg(nightMoonBgBitchmap, "大")

            canvas.drawBitmap(
                nightMoonBgBitchmap2,
                matrix,
                paint
            )
            canvas.restore()
        }
    }

    /**
     * Draws each of the 24 night labels on its own 15° arc of the outer circle, colouring the
     * current branch and its neighbours orange and the rest white.
     */
    private fun drawClockNightText(
        nightList: List<String>, centerRectF: RectF, canvas: Canvas, day: Lunar,
        changeAngle: Float
    ) {

        for (i in nightList.indices) {
            // Android angles grow clockwise from the 3 o'clock direction, so slot 0 spans 255° to
            // 270°, ending at the top, and each later slot moves one step clockwise.
            clockNightTextPath.addArc(
                centerRectF, 255f + changeAngle * i, changeAngle
            )

            // 子 is index 0, so a plain distance check would miss the wrap-around; this case
            // highlights i = 0, 1, 2, 22 and 23, the two labels on each side of 子.
            if (day.timeZhi == "子") {
                when {
                    // True for i from 3 to 21, the labels that stay white.
                    i - 2 > 0 && i + 2 <= 23 -> {
                        clockNightTextPaint.color = Color.WHITE
                        clockNightTextPaint.style = Paint.Style.FILL
                    }
                    else -> {
                        clockNightTextPaint.color = Color.parseColor("#ffab09")
                        clockNightTextPaint.style = Paint.Style.FILL_AND_STROKE
                    }
                }
            } else {
                when {
                    // Other night branches highlight correctTimeZhi ± 2; with indices 4 to 20 the
                    // range stays within 0..23. In day branches nothing here is highlighted.
                    Math.abs(i - correctTimeZhi) <= 2 && !isDay(day) -> {
                        clockNightTextPaint.color = Color.parseColor("#ffab09")
                        clockNightTextPaint.style = Paint.Style.FILL_AND_STROKE
                    }
                    else -> {
                        clockNightTextPaint.color = Color.WHITE
                        clockNightTextPaint.style = Paint.Style.FILL
                    }
                }
            }


            // The offset of middleCircleRadius / 5.3 shifts the label along its arc; the path is
            // reset after drawing so each arc holds a single label.
            canvas.drawTextOnPath(
                nightList[i],
                clockNightTextPath,
                middleCircleRadius() / 5.3f,
                0f,
                clockNightTextPaint
            )
            clockNightTextPath.reset()
        }
    }

    /**
     * Lays out the 24 day labels the same way on the inner circle, marking the highlighted five
     * red and the rest black.
     */
    private fun drawClockDayText(
        dayList: List<String>,
        centerRectF: RectF,
        canvas: Canvas,
        day: Lunar,
        changeAngle: Float
    ) {
        logd("lunar.timeZhiIndex是" + day.timeZhiIndex)

        for (i in dayList.indices) {
            clockDayTextPath.addArc(
                centerRectF, 255f + changeAngle * i, changeAngle
            )

            // 午 is index 0 of dayList, so the same wrap-around set 0, 1, 2, 22 and 23 is marked
            // red.
            if (day.timeZhi == "午") {
                val isRed =
                    !(i - 2 > 0 && i + 2 <= 23)
                when {
                    isRed -> {
                        clockDayTextPaint.color = Color.RED
                        clockDayTextPaint.style = Paint.Style.FILL_AND_STROKE
                    }
                    else -> {
                        clockDayTextPaint.color = Color.BLACK
                        clockDayTextPaint.style = Paint.Style.FILL
                    }
                }
            } else {
                // Elsewhere red marks correctTimeZhi ± 2, and only in day branches.
                val isRed =
                    Math.abs(i - correctTimeZhi) <= 2 && isDay(day)
                when {
                    isRed -> {
                        clockDayTextPaint.color = Color.RED
                        clockDayTextPaint.style = Paint.Style.FILL_AND_STROKE
                    }
                    else -> {
                        clockDayTextPaint.color = Color.BLACK
                        clockDayTextPaint.style = Paint.Style.FILL
                    }
                }
            }

            // Labels are shifted along the arc by smallCircleRadius / 6.
            canvas.drawTextOnPath(
                dayList[i],
                clockDayTextPath,
                smallCircleRadius() / 6f,
                0f,
                clockDayTextPaint
            )
            clockDayTextPath.reset()
        }
    }

    private fun getPointCenter() = PointF(getCenterX(), getCenterY())

    /**
     * With branches counted from 子 as 0, indices 3 to 8 are 卯 through 申, the six branches in
     * dayList.
     */
    private fun isDay(lunar: Lunar) = lunar.timeZhiIndex in 3..8
}
