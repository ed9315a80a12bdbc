/*
 * Draws a looping scan animation: a row of gray segments that fill with a darker blue one by one.
 * Each onDraw lights the first mLightLineCount segments, increments the count and reschedules
 * itself 200 ms later, so frames continue while the view draws.
 */
package com.caltetix.biobridge.fan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caltetix.biobridge.R;

public final class NFCScanAnimView extends View {
    public Paint mGrayPaint;
    public Paint mLightPaint;
    public int mLightLineCount;
    public float mLineSpace;
    public final int MAX_COUNT = 10;

    public NFCScanAnimView( Context context,  AttributeSet attrs) {
        super(context, attrs);
        mGrayPaint = createPaint(R.color.colorPrimaryGray);
        mLightPaint = createPaint(R.color.colorPrimaryBlueDark);
        mLineSpace = getResources().getDimension(R.dimen.nfc_anim_space);

    }

    private Paint createPaint(int colorRes) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(colorRes));
        paint.setAntiAlias(true);
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            //根据最大的条数和线条空隙计算出屏幕内线条的宽度
            if (mLightLineCount > MAX_COUNT) {
                mLightLineCount = 0;
            }
            // Ten segments leave nine gaps, so a 1000 px width with a 10 px space gives (1000 -
            // 90) / 10 = 91 px per segment.
            float mLineWidth = (getMeasuredWidth() - (MAX_COUNT - 1) * mLineSpace) / (MAX_COUNT);
            mGrayPaint.setStrokeWidth(getMeasuredHeight());
            mLightPaint.setStrokeWidth(getMeasuredHeight());
            for (int i = 0; i <= MAX_COUNT; i++) {
                float startX = i * (mLineSpace + mLineWidth);
                float stopX = startX + mLineWidth;
                canvas.drawLine(startX, 0, stopX, 0, mGrayPaint);
                if (i < mLightLineCount) {
                    canvas.drawLine(startX, 0, stopX, 0, mLightPaint);
                }
            }
            mLightLineCount++;
            postInvalidateDelayed(200);
        }
        super.onDraw(canvas);
    }
}
