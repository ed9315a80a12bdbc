/*
 * Draws a circle and a progress arc behind a TextView's text. The constructor reads colors and the
 * circle style from XML attributes into two paints that share one 5dp stroke width. setProgress
 * turns a percentage into a sweep angle and asks for a redraw, and onDraw paints the circle, then
 * the arc, then the text.
 */
package com.altetor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.caltetix.biobridge.R;

import fan.zhang.system.func.ContextFuncKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressView extends TextView {
    public final float mPaintWidth;
    /**
     * 弧线 画笔
     */
    @NotNull
    public final Paint mProgressPaint = new Paint();
    /**
     * 圆形 画笔
     */
    @NotNull
    public final Paint mCirclePaint = new Paint();
    /**
     * 圆弧扫过角度
     */
    public float mSweepAngle;

    public ProgressView(@NotNull Context context, @NotNull AttributeSet attributeSet) {
        super(context, attributeSet);

        // Stroke width in pixels, also used in onDraw to inset the shapes so strokes stay inside
        // the view.
        mPaintWidth = ContextFuncKt.dp2px(context, 5.0F);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressView);

        //弧线画笔设置
        mProgressPaint.setColor(typedArray.getColor(R.styleable.ProgressView_progress_color, Color.TRANSPARENT));
        mProgressPaint.setStrokeWidth(mPaintWidth);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE); // 设置空心
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);

        //圆画笔 设置
        mCirclePaint.setColor(typedArray.getColor(R.styleable.ProgressView_circle_color, Color.TRANSPARENT));
        mCirclePaint.setStrokeWidth(mPaintWidth);
        mCirclePaint.setAntiAlias(true);
        // A circle_is_hollow value of false, the default, gives a filled circle.
        mCirclePaint.setStyle(typedArray.getBoolean(R.styleable.ProgressView_circle_is_hollow, false) ? Paint.Style.STROKE : Paint.Style.FILL); //默认实心
        if (typedArray != null) {
            typedArray.recycle();
        }
    }

    @NotNull
    public final Paint getMProgressPaint() {
        return this.mProgressPaint;
    }

    @NotNull
    public final Paint getMCirclePaint() {
        return this.mCirclePaint;
    }

    public final float getMSweepAngle() {
        return this.mSweepAngle;
    }

    /**
     * Sets the angle without invalidating, so the change appears only at the next redraw.
     */
    public final void setMSweepAngle(float mSweepAngle) {
        this.mSweepAngle = mSweepAngle;
    }

    public final float getMPaintWidth() {
        return this.mPaintWidth;
    }

    /**
     * 绘制圆和进度弧线
     */
    @Override
    public void onDraw(@Nullable Canvas canvas) {
        if (canvas != null) {
            // The radius comes from the width alone, e.g. width 100px with stroke 10px gives
            // radius 40.
            canvas.drawCircle((float) this.getWidth() / 2.0F, (float) this.getHeight() / (float) 2,
                    ((float) this.getWidth() - this.mPaintWidth * (float) 2) / (float) 2, this.mCirclePaint);
            // Start angle -90 is twelve o'clock, and a positive sweep runs clockwise; useCenter
            // false draws only the curve.
            canvas.drawArc(this.mPaintWidth, this.mPaintWidth, (float) this.getWidth() - this.mPaintWidth, (float) this.getHeight() - this.mPaintWidth, -90.0F, this.mSweepAngle, false, this.mProgressPaint);
        }
        // Called last so the text is drawn over the shapes.
        super.onDraw(canvas);
    }

    public void setProgress(double progress) {
        // Example: progress 25 gives a 90 degree sweep (a quarter circle).
        this.mSweepAngle = (float) (360 * (progress / 100F));
        // postInvalidate can be called from a thread other than the UI thread.
        this.postInvalidate();
    }
}
