/*
 * Animates a check mark. init styles the paint and starts a 500 ms animator whose progress, from 0
 * to 1, drives the redraws; at its end it calls the listener's onSuccess. onDraw rebuilds the tick
 * path for the current size and draws only that fraction of its length. The listener must be set
 * before the animation ends to hear onSuccess.
 */
package com.geetest.sdk.Bind;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.caltetix.biobridge.R;

/**
 * The success tick of the bind-mode dialog: draws itself in over a short animation and then
 * tells its listener.
 */
public class GT3View extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path drawn = new Path();
    private float progress;
    private GtListener gtListener;

    public interface GtListener {
        void onSuccess();
    }

    public GT3View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.gt3_success));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (gtListener != null) {
                    gtListener.onSuccess();
                }
            }
        });
        animator.start();
    }

    public void setGtListener(GtListener gtListener) {
        this.gtListener = gtListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The stroke is a tenth of the shorter side, e.g. 10 px in a 100x120 view.
        paint.setStrokeWidth(Math.min(w, h) / 10f);
        Path tick = new Path();
        // The points are fractions of the view size, e.g. in a 100x100 view the tick runs from
        // 20,50 to 42,72 to 80,30.
        tick.moveTo(w * 0.2f, h * 0.5f);
        tick.lineTo(w * 0.42f, h * 0.72f);
        tick.lineTo(w * 0.8f, h * 0.3f);
        PathMeasure measure = new PathMeasure(tick, false);
        drawn.reset();
        // At progress 0.5, half of the path's length is copied into drawn. With startWithMoveTo
        // true, the segment begins with a move, so drawn holds only that stroke.
        measure.getSegment(0, measure.getLength() * progress, drawn, true);
        canvas.drawPath(drawn, paint);
    }
}
