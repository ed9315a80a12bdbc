// Stand-in for the ecglineview library (com.yx.ecglineview, no public source or coordinates):
// a view that draws the given ECG samples as a line, one sample per pixel from the left,
// scaled to fit the given height. drawData may be called from any thread; c() clears the line.
package com.yx.ecglineview.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EcgView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private List<Integer> samples = new ArrayList<>();
    private int heightDp;

    public EcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Width in pixels the line can use (0 until the view is laid out). */
    public int canvasWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    /** Shows [data] within a band [heightDp] dp high (or the view's height, if lower). */
    public void drawData(List<Integer> data, int heightDp) {
        synchronized (this) {
            samples = new ArrayList<>(data);
            this.heightDp = heightDp;
        }
        postInvalidate();
    }

    /** Clears the line. */
    public void c() {
        synchronized (this) {
            samples = new ArrayList<>();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Integer> data;
        int bandDp;
        synchronized (this) {
            data = samples;
            bandDp = heightDp;
        }
        if (data.size() < 2) {
            return;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int value : data) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        float band = Math.min(available, bandDp * getResources().getDisplayMetrics().density);
        float top = getPaddingTop() + (available - band) / 2;
        float range = Math.max(1, max - min);
        int count = Math.min(data.size(), canvasWidth());
        path.reset();
        for (int i = 0; i < count; i++) {
            float x = getPaddingLeft() + i;
            float y = top + band - (data.get(i) - min) / range * band;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
