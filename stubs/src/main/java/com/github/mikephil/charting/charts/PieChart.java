// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.charts.PieChart: draws the slices of
// the one pie data set clockwise from the top, with a centre hole and text, slice gaps, values
// (optionally as percentages) and a selected slice moved outwards.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Lays out a square pie in the content rect, then draws slices clockwise from 270 degrees, white
 * gap lines, the hole with its centre text, and each slice's value and label. calculateOffsets
 * must run first, since it sets the centre and radius that every other method uses.
 */
public class PieChart extends Chart {

    private static final float ROTATION = 270f;

    private boolean mDrawEntryLabels = true;
    private CharSequence mCenterText = "";
    /** dp */
    private float mCenterTextSize = 12f;
    /** percent of the radius */
    private float mHoleRadius = 50f;
    private boolean mUsePercentValues = false;

    private float mCenterX, mCenterY, mRadius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    /** dp */
    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public float getHoleRadius() {
        return mHoleRadius;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    /** Values are shown as their share of the total, in percent. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    private PieDataSet dataSet() {
        return mData instanceof PieData ? ((PieData) mData).getDataSet() : null;
    }

    private float total() {
        return mData instanceof PieData ? ((PieData) mData).getYValueSum() : 0f;
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = dataSet();
        if (set == null) {
            return;
        }
        for (int k = 0; k < set.getEntryCount(); k++) {
            labels.add(set.getEntryForIndex(k).getLabel());
            colors.add(set.getColor(k));
        }
    }

    @Override
    protected void calculateOffsets() {
        float base = 10f * mDensity;
        float top = mExtraTop * mDensity + base;
        float bottom = mExtraBottom * mDensity + base;
        if (getLegend().getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            top += mLegendHeight;
        } else if (getLegend().getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            bottom += mLegendHeight;
        }
        mViewPortHandler.restrainViewPort(mExtraLeft * mDensity + base, top, mExtraRight * mDensity + base, bottom);
        RectF c = mViewPortHandler.getContentRect();
        PieDataSet set = dataSet();
        float shift = set == null ? 0f : set.getSelectionShift() * mDensity;
        mCenterX = c.centerX();
        mCenterY = c.centerY();
        mRadius = Math.max(1f, Math.min(c.width(), c.height()) / 2f - shift);
    }

    /** start angle and sweep of slice k, in degrees */
    private float[] sliceAngles(int k) {
        PieDataSet set = dataSet();
        float total = total();
        float start = ROTATION;
        for (int j = 0; j < k; j++) {
            start += Math.abs(set.getEntryForIndex(j).getY()) / total * 360f * mPhaseY;
        }
        return new float[]{start, Math.abs(set.getEntryForIndex(k).getY()) / total * 360f * mPhaseY};
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = dataSet();
        float total = total();
        if (set == null || total <= 0f) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (int k = 0; k < set.getEntryCount(); k++) {
            float[] a = sliceAngles(k);
            float cx = mCenterX, cy = mCenterY;
            if (isHighlighted(0, k)) {
                double mid = Math.toRadians(a[0] + a[1] / 2f);
                cx += (float) Math.cos(mid) * set.getSelectionShift() * mDensity;
                cy += (float) Math.sin(mid) * set.getSelectionShift() * mDensity;
            }
            mPaint.setColor(set.getColor(k));
            canvas.drawArc(new RectF(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius), a[0], a[1], true, mPaint);
        }
        if (set.getSliceSpace() > 0f && set.getEntryCount() > 1) {
            // Gaps are white strokes over the slice edges, not the library's shrunken slices, so
            // they only match a white background.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(set.getSliceSpace() * mDensity);
            for (int k = 0; k < set.getEntryCount(); k++) {
                double angle = Math.toRadians(sliceAngles(k)[0]);
                canvas.drawLine(mCenterX, mCenterY, mCenterX + (float) Math.cos(angle) * (mRadius + 2f * mDensity),
                        mCenterY + (float) Math.sin(angle) * (mRadius + 2f * mDensity), mPaint);
            }
        }
        float hole = mRadius * mHoleRadius / 100f;
        if (hole > 0f) {
            mPaint.setStyle(Paint.Style.FILL);
            // The hole is always white and no transparent ring is drawn around it, unlike the
            // library, which has a hole colour and a transparent circle.
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(mCenterX, mCenterY, hole, mPaint);
            drawCenterText(canvas);
        }
        drawValues(canvas, set, total, hole);
    }

    private void drawCenterText(Canvas canvas) {
        if (mCenterText.length() == 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(mCenterTextSize * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Text breaks only at newlines; nothing wraps, as the library's text layout would.
        String[] lines = mCenterText.toString().split("\n", -1);
        float lineHeight = fm.descent - fm.ascent;
        float y = mCenterY - lines.length * lineHeight / 2f - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, mCenterX, y, mPaint);
            y += lineHeight;
        }
    }

    private void drawValues(Canvas canvas, PieDataSet set, float total, float hole) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float r = hole > 0f ? (mRadius + hole) / 2f : mRadius * 0.65f;
        for (int k = 0; k < set.getEntryCount(); k++) {
            PieEntry e = set.getEntryForIndex(k);
            float[] a = sliceAngles(k);
            double mid = Math.toRadians(a[0] + a[1] / 2f);
            float x = mCenterX + (float) Math.cos(mid) * r;
            float y = mCenterY + (float) Math.sin(mid) * r;
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(set.getValueTextSize() * mDensity);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            boolean value = set.isDrawValuesEnabled();
            boolean label = mDrawEntryLabels && e.getLabel() != null && !e.getLabel().isEmpty();
            if (value) {
                float shown = mUsePercentValues ? Math.abs(e.getY()) / total * 100f : e.getY();
                String text = set.getValueFormatter().getFormattedValue(shown, e, 0, mViewPortHandler);
                canvas.drawText(text == null ? "" : text, x, label ? y : y - (fm.ascent + fm.descent) / 2f, mPaint);
            }
            if (label) {
                // Labels use the value text colour, where the library has a separate entry label
                // colour.
                canvas.drawText(e.getLabel(), x, value ? y + fm.descent - fm.ascent : y - (fm.ascent + fm.descent) / 2f, mPaint);
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = dataSet();
        float total = total();
        if (set == null || total <= 0f) {
            return null;
        }
        float dx = x - mCenterX, dy = y - mCenterY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance > mRadius || distance < mRadius * mHoleRadius / 100f) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        for (int k = 0; k < set.getEntryCount(); k++) {
            float[] a = sliceAngles(k);
            float from = ((angle - a[0]) % 360f + 360f) % 360f;
            if (from <= a[1]) {
                Entry e = set.getEntryForIndex(k);
                return new Highlight(k, e.getY(), 0, k);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        float[] a = sliceAngles(h.getEntryIndex());
        double mid = Math.toRadians(a[0] + a[1] / 2f);
        return new float[]{mCenterX + (float) Math.cos(mid) * mRadius * 0.75f,
                mCenterY + (float) Math.sin(mid) * mRadius * 0.75f};
    }
}
