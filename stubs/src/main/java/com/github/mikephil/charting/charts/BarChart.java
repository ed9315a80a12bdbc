// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.charts.BarChart: draws one bar per
// entry from zero to its value, with optional shadows and values above or inside the bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class BarChart extends BarLineChartBase {

    private boolean mFitBars = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawBarShadow = false;
    private boolean mHighlightFullBar = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Widens the x range by half a bar on each side so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /**
     * For stacked bars, selects the whole stack rather than one part. The bars here are never
     * stacked, so a selection is always the whole bar.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBar = enabled;
    }

    private float barWidth() {
        return mData instanceof BarData ? ((BarData) mData).getBarWidth() : 0.85f;
    }

    @Override
    protected float getDataXMin() {
        return mFitBars ? mData.getXMin() - barWidth() / 2f : mData.getXMin();
    }

    @Override
    protected float getDataXMax() {
        return mFitBars ? mData.getXMax() + barWidth() / 2f : mData.getXMax();
    }

    @Override
    protected boolean includeZeroInRange() {
        return true;
    }

    private RectF barRect(Entry e) {
        float half = barWidth() / 2f;
        float y = e.getY() * mPhaseY;
        return new RectF(toPixelX(e.getX() - half), toPixelY(Math.max(y, 0f)),
                toPixelX(e.getX() + half), toPixelY(Math.min(y, 0f)));
    }

    /**
     * Every entry is drawn whatever mPhaseX is, so animateX does not reveal the bars one by one.
     * In the library, the bar renderer draws only the share of entries given by the x phase.
     */
    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet set = mData.getDataSetByIndex(i);
            for (int k = 0; k < set.getEntryCount(); k++) {
                RectF bar = barRect(set.getEntryForIndex(k));
                if (mDrawBarShadow) {
                    // The shadow colour is fixed here. The library takes it from the data set's
                    // bar shadow colour, whose default is this same grey.
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(bar.left, c.top, bar.right, c.bottom, mPaint);
                }
                mPaint.setColor(set.getColor(k));
                canvas.drawRect(bar, mPaint);
                if (isHighlighted(i, k)) {
                    // The selection overlay is always this translucent black. The library uses the
                    // data set's highlight colour and highlight alpha instead.
                    mPaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(bar, mPaint);
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet set = mData.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(set.getValueTextSize() * mDensity);
            mPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float gap = 4f * mDensity;
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                RectF bar = barRect(e);
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler);
                if (text == null) {
                    continue;
                }
                boolean positive = e.getY() >= 0f;
                float y;
                if (mDrawValueAboveBar) {
                    y = positive ? bar.top - gap - fm.descent : bar.bottom + gap - fm.ascent;
                } else {
                    y = positive ? bar.top + gap - fm.ascent : bar.bottom - gap - fm.descent;
                }
                canvas.drawText(text, bar.centerX(), y, mPaint);
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet set = mData.getDataSetByIndex(i);
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                RectF bar = barRect(e);
                // Only the touch x counts, and a touch between bars selects nothing. The library's
                // bar highlighter picks the bar whose x is nearest, so a tap anywhere in the
                // content selects one.
                if (x >= bar.left && x <= bar.right) {
                    return new Highlight(e.getX(), e.getY(), i, k);
                }
            }
        }
        return null;
    }
}
