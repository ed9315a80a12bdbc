// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.charts.LineChart: draws each line
// data set as a straight or smoothed path, with optional fill, circles, values and selection lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each line data set up to the entries the x animation has reached, with optional fill,
 * circles, values and highlight crosshairs, all through one shared paint.
 */
public class LineChart extends BarLineChartBase {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** how many entries of a set the x animation has reached */
    private int visibleCount(IDataSet set) {
        int count = set.getEntryCount();
        return count == 0 ? 0 : Math.max(1, (int) Math.ceil(count * mPhaseX));
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        for (IDataSet raw : mData.getDataSets()) {
            if (!(raw instanceof ILineDataSet)) {
                continue;
            }
            ILineDataSet set = (ILineDataSet) raw;
            int count = visibleCount(set);
            if (count == 0) {
                continue;
            }
            Path path = new Path();
            float prevX = 0f, prevY = 0f, firstX = 0f, lastX = 0f;
            for (int k = 0; k < count; k++) {
                Entry e = set.getEntryForIndex(k);
                float x = toPixelX(e.getX());
                float y = toPixelY(e.getY() * mPhaseY);
                if (k == 0) {
                    path.moveTo(x, y);
                    firstX = x;
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float midX = (prevX + x) / 2f;
                    path.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
                lastX = x;
            }
            if (set.isDrawFilledEnabled() && count > 1) {
                Path fill = new Path(path);
                // The fill always runs down to the content bottom, where the library fills to the
                // line its fill formatter gives.
                fill.lineTo(lastX, c.bottom);
                fill.lineTo(firstX, c.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                // Alpha is fixed at 85, so the set's own fill alpha is ignored.
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
                mPaint.setAlpha(255);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            canvas.drawPath(path, mPaint);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                for (int k = 0; k < count; k++) {
                    Entry e = set.getEntryForIndex(k);
                    float x = toPixelX(e.getX());
                    float y = toPixelY(e.getY() * mPhaseY);
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius() * mDensity, mPaint);
                    // The inner dot is always white at 0.4 of the radius, ignoring the set's
                    // circle hole colour and radius.
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, set.getCircleRadius() * mDensity * 0.4f, mPaint);
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet raw = mData.getDataSetByIndex(i);
            if (!(raw instanceof ILineDataSet) || !raw.isDrawValuesEnabled()) {
                continue;
            }
            ILineDataSet set = (ILineDataSet) raw;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(set.getValueTextSize() * mDensity);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float lift = (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f) * mDensity + 4f * mDensity;
            int count = visibleCount(set);
            for (int k = 0; k < count; k++) {
                Entry e = set.getEntryForIndex(k);
                float x = toPixelX(e.getX());
                float y = toPixelY(e.getY() * mPhaseY);
                if (x < c.left - 1f || x > c.right + 1f || y < c.top - 1f || y > c.bottom + 1f) {
                    continue;
                }
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler);
                if (text != null) {
                    canvas.drawText(text, x, y - lift, mPaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlights(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        for (Highlight h : mHighlights) {
            IDataSet raw = mData.getDataSetByIndex(h.getDataSetIndex());
            if (!(raw instanceof ILineDataSet) || !((ILineDataSet) raw).isHighlightIndicatorsEnabled()) {
                continue;
            }
            float x = toPixelX(h.getX());
            float y = toPixelY(h.getY() * mPhaseY);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1f * mDensity);
            mPaint.setColor(Color.rgb(255, 187, 115));
            canvas.drawLine(x, c.top, x, c.bottom, mPaint);
            canvas.drawLine(c.left, y, c.right, y, mPaint);
        }
    }
}
