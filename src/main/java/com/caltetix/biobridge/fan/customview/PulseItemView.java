/*
 * Draws one animated pulse-rate row: a label on the left, then a 23-tick ruler with a translucent
 * gradient bar that grows from near the ruler's midpoint toward a target value. The constructor
 * fixes the label and the adjusted target, and onMeasure fixes the height. Each onDraw pass moves
 * the current value 0.3 toward the target and posts another invalidate until it gets there. The
 * ruler width in pixels is passed once to the callback set through setGetRectWidthCallback.
 */
package com.caltetix.biobridge.fan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.caltetix.biobridge.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 动态脉率控件
 */
public final class PulseItemView
        extends View {
    public final int MAX_VALUE;
    public float mBoldStrokeWidth;
    public float mThinStrokeWidth;
    /**
     * Animated value, starting at MAX_VALUE / 2 = 50 and stepped toward mValue on each draw.
     */
    public float mCurrentValue;
    public String mPulseName;
    /**
     * Target after the constructor's adjustment; below 50 the bar grows left, otherwise right.
     */
    public int mValue;
    public Paint mRulerPaint;
    public Paint mTextPaint;
    public Paint mGradientPaint;
    public Function1<? super Integer, Unit> mCallBack;

    public PulseItemView(
            @NotNull Context context,
            int index,
            int values) {
        super(context);
        this.MAX_VALUE = 100;
        this.mCurrentValue = ((float) MAX_VALUE) / (float) 2;
        this.mRulerPaint = new Paint();
        this.mGradientPaint = new Paint();
        this.mTextPaint = new Paint();
        int lowRate = 40;
        int highRate = 50;
        int undulate = 60;
        double offset = 1.2;

        // values in [50, 60] are scaled up, values in [40, 50) are scaled down
        if (undulate >= values && highRate <= values) {
            values = (int) (values * offset);
        } else if (lowRate <= values && highRate > values) {
            values = (int) ((double) values / offset);
        }

        this.mValue = values;
        // index selects the label from the pulse string array, so it must lie within that array's
        // bounds.
        this.mPulseName = this.getResources().getStringArray(R.array.pulse)[index];
        Context viewContext = this.getContext();
        this.mBoldStrokeWidth = org.jetbrains.anko.DimensionsKt.dip(viewContext, 1.5F);
        this.mThinStrokeWidth = this.mBoldStrokeWidth / 2;
        this.mRulerPaint.setColor(this.getResources().getColor(R.color.colorPulseRuler));
        this.mRulerPaint.setAntiAlias(true);
        this.mRulerPaint.setStrokeWidth(this.mBoldStrokeWidth);
        this.mRulerPaint.setStyle(Paint.Style.STROKE);
        this.mTextPaint.setColor(this.getResources().getColor(R.color.white));
        this.mTextPaint.setTextSize(org.jetbrains.anko.DimensionsKt.dimen(context, R.dimen.text_middle));
    }

    @Override
    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        Context viewContext = this.getContext();
        // Height is always 30dp whatever the height spec says; the width is the size the parent
        // offers.
        int pxHeight = org.jetbrains.anko.DimensionsKt.dip(viewContext, 30);
        this.setMeasuredDimension(width, pxHeight);
    }

    @Override
    public void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
        Canvas canvasNonNull = canvas;
        if (null != canvasNonNull) {
            float topMiddleAndBottom = 2.0F;
            float halfStrokeWidth = this.mBoldStrokeWidth / topMiddleAndBottom;
            float rulerEndX = (float) this.getMeasuredWidth() - halfStrokeWidth;
            float textY = this.mTextPaint.getTextSize();
            canvasNonNull.drawText(this.mPulseName,
                    0.0F,
                    textY + ((float) this.getMeasuredHeight() - textY) / topMiddleAndBottom,
                    this.mTextPaint);
            // The ruler starts three text sizes from the left, leaving room for the label; column
            // is its width truncated to whole pixels.
            float gradientStartX = textY * (float) 3;
            float gradientEndY = (float) this.getMeasuredHeight() - halfStrokeWidth;
            int column = (int) (rulerEndX - gradientStartX);
            Function1<? super Integer, Unit> callback = this.mCallBack;
            // Reports the width only once, and only after layout gives a nonzero width, so an
            // early draw does not use up the callback.
            if (null != callback && 0 != column) {
                callback.invoke(column);
                this.mCallBack = null;
            }

            int tickCount = 24;
            // Integer division: with column 240 the spacing is 10, so the ticks fall 10..230 px
            // past the ruler start.
            int tickSpacing = column / tickCount;
            // 23 tick lines, the ones at 10, 12 and 14 are highlighted
            for (int callTimes = 1; callTimes <= 23; callTimes++) {
                float strokeWidth;
                // Ticks 10, 12 and 14 use the light color at twice the bold width; all the others
                // are thin.
                if (10 != callTimes && 12 != callTimes && 14 != callTimes) {
                    this.mRulerPaint.setColor(this.getResources()
                            .getColor(R.color.colorPulseRuler));
                    strokeWidth = this.mThinStrokeWidth;
                } else {
                    this.mRulerPaint.setColor(this.getResources()
                            .getColor(R.color.colorPulseRulerLight));
                    strokeWidth = this.mBoldStrokeWidth * topMiddleAndBottom;
                }

                this.mRulerPaint.setStrokeWidth(strokeWidth);
                float tickX = gradientStartX + (float) (callTimes * tickSpacing);
                canvasNonNull.drawLine(tickX,
                        halfStrokeWidth,
                        tickX,
                        gradientEndY,
                        this.mRulerPaint);
            }

            // Restores what the tick loop changed, so the outline rectangle drawn last uses the
            // base color and bold width.
            this.mRulerPaint.setColor(this.getResources().getColor(R.color.colorPulseRuler));
            this.mRulerPaint.setStrokeWidth(this.mBoldStrokeWidth);
            boolean isDecrease = this.mValue < 50;
            // whether the current value still has to move towards the target value
            boolean isIncrease;
            if (isDecrease) {
                isIncrease = this.mCurrentValue > (float) this.mValue;
            } else {
                isIncrease = this.mCurrentValue < (float) this.mValue;
            }

            float strokeOffset = this.mBoldStrokeWidth;
            if (!isDecrease) {
                strokeOffset = -strokeOffset;
            }
            // The bar's start is shifted one bold stroke right of the midpoint when the target is
            // below 50, and one stroke left otherwise.
            float gradientFromX = (float) (column / 2) + gradientStartX + strokeOffset;
            // Each unit away from 50 spans column / 50 pixels: with column 200 and mCurrentValue
            // 60, the end lies (10 / 50) * 200 = 40 px (plus the offset) past gradientFromX;
            // values below 50 give a negative span.
            float gradientStopX = (this.mCurrentValue - (float) (this.MAX_VALUE / 2)) / ((float) this.MAX_VALUE / 2.0F)
                    * (float) column + gradientFromX + strokeOffset;
            // Below 50 the gradient runs from the start point back toward x = 0, otherwise toward
            // x = column; CLAMP holds the end colors beyond those points.
            LinearGradient gradient = isDecrease ? new LinearGradient(gradientFromX,
                    0.0F,
                    0.0F,
                    0.0F,
                    this.getResources().getColor(R.color.colorGradientStartColor),
                    this.getResources().getColor(R.color.colorGradientEndColor),
                    Shader.TileMode.CLAMP) : new LinearGradient(gradientFromX,
                    0.0F,
                    (float) column,
                    0.0F,
                    this.getResources().getColor(R.color.colorGradientStartColor),
                    this.getResources().getColor(R.color.colorGradientEndColor),
                    Shader.TileMode.CLAMP);
            this.mGradientPaint.setAlpha((int) 216.75);
            this.mGradientPaint.setShader(gradient);
            canvasNonNull.drawRect(gradientFromX,
                    0.0F,
                    gradientStopX,
                    gradientEndY,
                    this.mGradientPaint);
            // Each frame moves 0.3 toward the target and schedules another draw; the last step can
            // overshoot by less than 0.3, after which the animation stops.
            if (isIncrease) {
                this.mCurrentValue = isDecrease ?
                        this.mCurrentValue - 0.3F :
                        this.mCurrentValue + 0.3F;
                this.postInvalidate();
            }

            canvasNonNull.drawRect(gradientStartX,
                    halfStrokeWidth,
                    rulerEndX,
                    gradientEndY,
                    this.mRulerPaint);
        }
    }

    public final void setGetRectWidthCallback(
            @NotNull Function1<? super Integer, Unit> callback) {
        this.mCallBack = callback;
    }
}
