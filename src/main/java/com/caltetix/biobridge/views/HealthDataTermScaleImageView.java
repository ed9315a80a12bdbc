/*
 * Draws a balance scale: an unbalanced/balanced label pair on top, a bar scaled to 80% of screen
 * width, percentage labels beneath it, and an optional marker placed by setProgress. The
 * constructor scales both bitmaps once and, as a side effect, records the display size in Screen's
 * static fields; onDraw only positions what the constructor prepared.
 */
package com.caltetix.biobridge.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.caltetix.biobridge.R;
import com.caltetix.biobridge.fan.Screen;

import fan.zhang.system.func.ContextFuncKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 健康数据平衡刻度条
 */
public final class HealthDataTermScaleImageView extends View {
    public HealthDataTermScaleImageView(@NotNull Context context, @NotNull AttributeSet attributeSet) {
        super(context, attributeSet);
        Bitmap originBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bar);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Screen.mScreenWidth = displayMetrics.widthPixels;
        Screen.mScreenHeight = displayMetrics.heightPixels;

        // The bar keeps the source aspect ratio: on a 1080 px wide screen its width is 864, and a
        // 400×40 source becomes 864×86.
        int width = (int) (Screen.mScreenWidth * 0.8);
        float height = (float) originBitmap.getHeight() / originBitmap.getWidth() * width;
        mBarBitmap = Bitmap.createScaledBitmap(originBitmap, width, (int) height, true);
        mBarPaint.setAntiAlias(true);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(ContextFuncKt.getResourceColor(context, R.color.color555));
        mTextPaint.setTextSize(ContextFuncKt.getDimensPx(context, R.dimen.text_small));
        Bitmap keduOriginBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_kedu);
        // The marker is 1.5 times the bar's height, and its width is scaled to keep the marker's
        // own aspect ratio.
        float keduHeight = height * 1.5F;
        mKeDuBitmap = Bitmap.createScaledBitmap(keduOriginBitmap, (int) ((float) keduOriginBitmap.getWidth() / keduOriginBitmap.getHeight() * keduHeight), (int) keduHeight, true);
        // -1 means no value yet, so onDraw skips the marker.
        mProgress = -1F;
    }

    public Bitmap mBarBitmap;
    public final Paint mBarPaint = new Paint();
    public final Paint mTextPaint = new Paint();
    public float mProgress;
    public Bitmap mKeDuBitmap;

    @Override
    public void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            float height = mTextPaint.getTextSize();
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            // The top labels' baseline is one text height down, so they sit above the bar, which
            // starts at 1.5 text heights.
            float textBaseLine = mTextPaint.getTextSize();
            canvas.drawText("不平衡", 0F, textBaseLine, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("平衡", getWidth(), textBaseLine, mTextPaint);
            float barBaseLine = height * 1.5F;
            canvas.drawBitmap(mBarBitmap, 0F, barBaseLine, mBarPaint);
            // The baseline for the percentage labels is one and a half text heights below the
            // bar's bottom edge.
            float textBaseLine2 = barBaseLine + mBarBitmap.getHeight() + mTextPaint.getTextSize() * 1.5F;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("60%", getWidth() * 0.6F, textBaseLine2, mTextPaint);
            canvas.drawText("10%", getWidth() * 0.1F, textBaseLine2, mTextPaint);
            canvas.drawText("40%", getWidth() * 0.4F, textBaseLine2, mTextPaint);
            // mProgress is taken as a fraction of the view width: 0.4 puts the marker's left edge
            // under the 40% label, and its top lines up with the top labels' baseline.
            if (mProgress != -1F) {
                canvas.drawBitmap(mKeDuBitmap, getWidth() * mProgress, textBaseLine, mBarPaint);
            }
        }
    }


    public final void setProgress(float mProgress) {
        this.mProgress = mProgress;
        postInvalidate();
    }
}
