/*
 * Shows a level as a row of MAX_COUNT vertical ticks, with the first mLightLineCount ticks redrawn
 * in a light color over the gray ones. setPercent turns a fraction into that count and requests a
 * redraw, and onDraw spreads the ticks across the measured width.
 */
package com.caltetix.biobridge.fan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caltetix.biobridge.R;

public final class PercentView extends View {
    public float mLineWidth;
    public float mLineHeight;
    public final int MAX_COUNT = 30;
    public Paint mGrayPaint;
    public Paint mLightPaint;
    public int mLightLineCount;


    public PercentView( Context context,  AttributeSet attrs) {
        super(context, attrs);
        mLineWidth = getResources().getDimension(R.dimen.line_width);
        mLineHeight = getResources().getDimension(R.dimen.line_height);
        mGrayPaint = createPaint(R.color.colorPrimaryGray);
        mLightPaint = createPaint(R.color.colorLightLine);

    }

    private Paint createPaint(int colorRes) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(colorRes));
        paint.setAntiAlias(true);
        // Reads mLineWidth, so the constructor must load the dimensions before it creates the
        // paints.
        paint.setStrokeWidth(mLineWidth);
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            //根据最大的条数和线条宽度计算出屏幕内线条的空隙
            float mLineSpace = (getMeasuredWidth() - MAX_COUNT * mLineWidth) / (MAX_COUNT - 1);

            for (int i = 0; i <= MAX_COUNT; i++) {
                float startX = i * (mLineSpace + mLineWidth) + mLineWidth / 2;
                canvas.drawLine(startX, 0, startX, mLineHeight, mGrayPaint);
                if (i < mLightLineCount) {
                    canvas.drawLine(startX, 0, startX, mLineHeight, mLightPaint);
                }
            }
        }
        super.onDraw(canvas);
    }


    public final void setPercent(double percent) {
        // The cast truncates toward zero, so 0.5 lights 15 ticks and 0.99 lights 29.
        mLightLineCount = (int) (percent * MAX_COUNT);
        postInvalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidthMode = MeasureSpec.getSize(widthMeasureSpec);
        // Width is the spec size whatever its mode, and height is fixed to the tick height.
        setMeasuredDimension(viewWidthMode, (int) mLineHeight);
    }
}
