/*
 * Keeps the ring's look in fields whose setters each call invalidate, and onDraw rebuilds the
 * picture from them every frame: a background circle, then a gradient arc sized by percent. The
 * indeterminate mode is only a ValueAnimator feeding setStartAngle, so it uses the same drawing
 * path. Stopping it leaves startAngle at the last animated value.
 */
package com.caltetix.biobridge.zebra.sectorprogressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring: the full circle in the tint colour, and over it an arc of percent/100 of a turn that
 * starts at startAngle (degrees clockwise from 12 o'clock) and fades from fgColorStart to
 * fgColorEnd. animateIndeterminate spins the arc until stopAnimateIndeterminate.
 */
public class ColorRingProgressView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Matrix matrix = new Matrix();

    private float strokeWidth = 10f;
    private float startAngle = 0f;
    private float percent = 0f;
    private int tintColor = 0x33000000;
    private int fgColorStart = 0xFF1E88E5;
    private int fgColorEnd = 0xFF43A047;
    private ValueAnimator indeterminateAnimator;

    public ColorRingProgressView(Context context) {
        super(context);
        bgPaint.setStyle(Paint.Style.STROKE);
        fgPaint.setStyle(Paint.Style.STROKE);
        fgPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        invalidate();
    }

    public void setFgColorStart(int fgColorStart) {
        this.fgColorStart = fgColorStart;
        invalidate();
    }

    public void setFgColorEnd(int fgColorEnd) {
        this.fgColorEnd = fgColorEnd;
        invalidate();
    }

    /** Spins the arc one turn a second, forever. */
    public void animateIndeterminate() {
        // Any running animator is cancelled first, so two never fight over startAngle.
        stopAnimateIndeterminate();
        indeterminateAnimator = ValueAnimator.ofFloat(0f, 360f);
        indeterminateAnimator.setDuration(1000);
        indeterminateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        indeterminateAnimator.setInterpolator(new LinearInterpolator());
        indeterminateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setStartAngle((Float) animation.getAnimatedValue());
            }
        });
        indeterminateAnimator.start();
    }

    public void stopAnimateIndeterminate() {
        if (indeterminateAnimator != null) {
            indeterminateAnimator.cancel();
            indeterminateAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would otherwise keep running after the view leaves the window.
        stopAnimateIndeterminate();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2f;
        float size = Math.min(getWidth(), getHeight());
        // The stroke is centred on the oval's edge, so the oval is inset by half a stroke on each
        // side; a square no wider than the stroke draws nothing.
        if (size <= strokeWidth) {
            return;
        }
        // A 200x100 view with stroke 10 gives size 100 and oval (55, 5, 145, 95), a 90 px circle
        // whose stroke reaches the centred 100 px square's edges.
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth);

        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setColor(tintColor);
        canvas.drawArc(oval, 0f, 360f, false, bgPaint);

        // percent is clamped to 0..100 and turned into degrees: 25 gives 90, 150 gives 360, and -5
        // gives 0, leaving only the background ring.
        float sweep = Math.max(0f, Math.min(100f, percent)) * 3.6f;
        if (sweep <= 0f) {
            return;
        }
        // The colour runs from fgColorStart at 0 to fgColorEnd at sweep/360, spanning exactly the
        // drawn arc. The gradient is rebuilt each frame because its centre and stop depend on size
        // and percent.
        SweepGradient gradient = new SweepGradient(oval.centerX(), oval.centerY(),
                new int[]{fgColorStart, fgColorEnd}, new float[]{0f, sweep / 360f});
        // Canvas angles start at 3 o'clock, so subtracting 90 moves startAngle's zero to 12
        // o'clock. Rotating the gradient by the same angle puts its first colour at the arc's
        // start.
        matrix.setRotate(startAngle - 90f, oval.centerX(), oval.centerY());
        gradient.setLocalMatrix(matrix);
        fgPaint.setShader(gradient);
        fgPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(oval, startAngle - 90f, sweep, false, fgPaint);
    }
}
