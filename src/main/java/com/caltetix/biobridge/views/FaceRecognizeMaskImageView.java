/*
 * Draws a scan-line bitmap that sweeps up and down inside an image, between margins set by the
 * scan percentage attribute. Each onDraw paints the line, flips direction at a bound, steps it 10
 * px and requests another frame, so the animation keeps running as long as the view keeps drawing.
 */
package com.caltetix.biobridge.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.caltetix.biobridge.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 扫描框内的扫描线绘制
 */
public final class FaceRecognizeMaskImageView extends ImageView {

    public FaceRecognizeMaskImageView(@NotNull Context context, @NotNull AttributeSet attributeSet) {
        super(context, attributeSet);
        // Field initializers run before this constructor body, so mScanBitmap is already decoded
        // here.
        mBitmapWidth = mScanBitmap.getWidth();
        mDirection = Direction.DOWN;
        mScanPercent = 0.1F;
        TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.FaceRecognizeMaskImageView, 0, 0);
        // Index 0 of the styleable array; 0.1 keeps a 10% margin at top and bottom when the
        // attribute is absent.
        mScanPercent = array.getFloat(0, 0.1F);
        if (array != null) {
            array.recycle();
        }
    }

    public enum Direction {
        UP, DOWN
    }

    public final Paint mPaint = new Paint();

    public Bitmap mScanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_light);

    public float mHeightPosition;

    public int mBitmapWidth;

    public Direction mDirection;

    public float mScanPercent;

    @Override
    public void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            float topBound = getHeight() * mScanPercent;
            float bottomBound = getHeight() * (1 - mScanPercent);
            // Zero marks the first frame: with height 1000 and percent 0.1, the line starts at 100
            // and turns back at 900.
            if (mHeightPosition == 0F) {
                mHeightPosition = topBound;
            }
            canvas.drawBitmap(mScanBitmap, (getWidth() - mBitmapWidth) / 2.0F, mHeightPosition, mPaint);
            if (mHeightPosition >= bottomBound) {
                mDirection = Direction.UP;
            } else if (mHeightPosition < topBound) {
                mDirection = Direction.DOWN;
            }
            mHeightPosition = mDirection == Direction.UP ? mHeightPosition - 10 : mHeightPosition + 10;
            postInvalidate();
        }
    }
}
