// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.charts.BarLineChartBase: a chart with
// an x axis and two y axes. It works out the ranges, the label room and the visible window (scaled,
// dragged and zoomed by touch), and draws grid, axes, labels and limit lines around the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.LimitLine.LimitLabelPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase extends Chart {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDoubleTapToZoom = true;
    private boolean mDrawBorders = false;
    private boolean mDrawGridBackground = false;
    private boolean mAutoScaleMinMax = false;
    private float mVisibleXRangeMinimum = 0f;
    private float mMinScaleX = 1f;
    private float mMinScaleY = 1f;
    /**
     * This is fixed at 100, the library's default. The library lets setMaxVisibleValueCount change
     * it, but this stub has no such setter.
     */
    private final int mMaxVisibleCount = 100;

    /** current zoom and scroll (scroll in axis units from the low end) */
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mScrollX = 0f;
    private float mScrollY = 0f;
    private float mLastTouchX, mLastTouchY;
    private final ScaleGestureDetector mScaleDetector;

    /** visible window of the data */
    protected float mViewXMin, mViewXMax, mViewYMin, mViewYMax;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The right axis starts without grid lines here. In the library, both y axes draw grid
        // lines by default.
        mAxisRight.setDrawGridLines(false);
        mXAxis.setDrawGridLines(true);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only the zoom factors are used here, and the gesture's focus point is ignored.
                // The library centres a pinch zoom on the fingers.
                float sx = detector.getPreviousSpanX() > 0f ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
                float sy = detector.getPreviousSpanY() > 0f ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;
                if (mPinchZoom) {
                    sx = detector.getScaleFactor();
                    sy = sx;
                }
                zoomBy(mScaleXEnabled ? sx : 1f, mScaleYEnabled ? sy : 1f);
                return true;
            }
        });
    }

    // ---------------------------------------------------------------- settings

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    /** With pinch zoom both axes scale together. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Zooming in stops when this much of the x range is left in view. */
    public void setVisibleXRangeMinimum(float minXRange) {
        mVisibleXRangeMinimum = minXRange;
        invalidate();
    }

    /** The y range follows the entries in view. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    /** The chart never shows less zoom than this. */
    public void setScaleMinima(float scaleX, float scaleY) {
        mMinScaleX = Math.max(1f, scaleX);
        mMinScaleY = Math.max(1f, scaleY);
        mScaleX = Math.max(mScaleX, mMinScaleX);
        mScaleY = Math.max(mScaleY, mMinScaleY);
        invalidate();
    }

    public float getHighestVisibleX() {
        return mViewXMax;
    }

    /** Values are drawn only while fewer entries than this (times the zoom) are in the chart. */
    public int getMaxVisibleCount() {
        return mMaxVisibleCount;
    }

    protected boolean valuesFit() {
        return mData != null && mData.getEntryCount() < mMaxVisibleCount * mScaleX;
    }

    // ---------------------------------------------------------------- zoom and drag

    private void zoomBy(float sx, float sy) {
        // Scroll is left untouched, so every zoom keeps the low x and low y edges of the view
        // where they are. The library instead zooms around the touch point.
        mScaleX = Math.max(mMinScaleX, mScaleX * sx);
        mScaleY = Math.max(mMinScaleY, mScaleY * sy);
        invalidate();
    }

    @Override
    protected boolean onDoubleTapAt(float x, float y) {
        if (!mDoubleTapToZoom) {
            return false;
        }
        // The factor matches the library's double-tap zoom. The library centres that zoom on the
        // tap point, but here the view grows from its low edges.
        zoomBy(mScaleXEnabled ? 1.4f : 1f, mScaleYEnabled ? 1.4f : 1f);
        return true;
    }

    @Override
    protected boolean onChartTouch(MotionEvent event) {
        if (mScaleXEnabled || mScaleYEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                return true;
            // A drag moves the view only while the finger moves. The library also flings the view
            // on with deceleration after release, which is on by default there.
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    RectF c = mViewPortHandler.getContentRect();
                    mScrollX -= (event.getX() - mLastTouchX) / c.width() * (mViewXMax - mViewXMin);
                    mScrollY += (event.getY() - mLastTouchY) / c.height() * (mViewYMax - mViewYMin);
                    if (getParent() != null && (mScaleX > 1f || mScaleY > 1f)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    invalidate();
                }
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- ranges and offsets

    protected float getDataXMin() {
        return mData.getXMin();
    }

    protected float getDataXMax() {
        return mData.getXMax();
    }

    /** Bar charts grow from zero, so they keep zero in the y range. */
    protected boolean includeZeroInRange() {
        return false;
    }

    private void calculateRanges() {
        mXAxis.calculate(getDataXMin(), getDataXMax());
        float fullX = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        float maxScaleX = mVisibleXRangeMinimum > 0f ? Math.max(1f, fullX / mVisibleXRangeMinimum) : Float.MAX_VALUE;
        mScaleX = Math.max(mMinScaleX, Math.min(mScaleX, Math.max(maxScaleX, mMinScaleX)));
        float visibleX = fullX / mScaleX;
        mScrollX = Math.max(0f, Math.min(mScrollX, fullX - visibleX));
        mViewXMin = mXAxis.getAxisMinimum() + mScrollX;
        mViewXMax = mViewXMin + visibleX;

        float yMin = mAutoScaleMinMax ? mData.getYMin(mViewXMin, mViewXMax) : mData.getYMin(-Float.MAX_VALUE, Float.MAX_VALUE);
        float yMax = mAutoScaleMinMax ? mData.getYMax(mViewXMin, mViewXMax) : mData.getYMax(-Float.MAX_VALUE, Float.MAX_VALUE);
        if (yMin > yMax) {
            yMin = mData.getYMin(-Float.MAX_VALUE, Float.MAX_VALUE);
            yMax = mData.getYMax(-Float.MAX_VALUE, Float.MAX_VALUE);
        }
        if (includeZeroInRange()) {
            yMin = Math.min(yMin, 0f);
            yMax = Math.max(yMax, 0f);
        }
        // Both y axes get the same range from all data sets. The library gives each axis the range
        // of the data sets that depend on it, and it falls back to the left range only when no set
        // uses the right axis. Axis dependency is therefore ignored, and all data is drawn on the
        // left scale.
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
        float fullY = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        float visibleY = fullY / mScaleY;
        mScrollY = Math.max(0f, Math.min(mScrollY, fullY - visibleY));
        mViewYMin = mAxisLeft.getAxisMinimum() + mScrollY;
        mViewYMax = mViewYMin + visibleY;

        mXAxis.computeAxis(mViewXMin, mViewXMax);
        mAxisLeft.computeAxis(mViewYMin, mViewYMax);
        float rightScale = (mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum()) / (fullY == 0f ? 1f : fullY);
        mAxisRight.computeAxis(mAxisRight.getAxisMinimum() + mScrollY * rightScale,
                mAxisRight.getAxisMinimum() + (mScrollY + visibleY) * rightScale);
    }

    private float textHeight(float sizeDp) {
        mPaint.setTextSize(sizeDp * mDensity);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float yAxisWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        mPaint.setTextSize(axis.getTextSize() * mDensity);
        return mPaint.measureText(axis.getLongestLabel()) + 5f * mDensity;
    }

    @Override
    protected void calculateOffsets() {
        calculateRanges();
        float base = 10f * mDensity;
        float left = mExtraLeft * mDensity + base + yAxisWidth(mAxisLeft);
        float right = mExtraRight * mDensity + base + yAxisWidth(mAxisRight);
        float top = mExtraTop * mDensity + base;
        float bottom = mExtraBottom * mDensity + base;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float h = textHeight(mXAxis.getTextSize()) + 5f * mDensity;
            XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxisPosition.BOTTOM || pos == XAxisPosition.BOTH_SIDED) {
                bottom += h;
            }
            if (pos == XAxisPosition.TOP || pos == XAxisPosition.BOTH_SIDED) {
                top += h;
            }
        }
        if (getLegend().getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            top += mLegendHeight;
        } else if (getLegend().getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            bottom += mLegendHeight;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    // ---------------------------------------------------------------- value to pixel

    protected float toPixelX(float x) {
        RectF c = mViewPortHandler.getContentRect();
        float range = mViewXMax - mViewXMin;
        return c.left + (range == 0f ? 0.5f : (x - mViewXMin) / range) * c.width();
    }

    protected float toPixelY(float y) {
        RectF c = mViewPortHandler.getContentRect();
        float range = mViewYMax - mViewYMin;
        return c.bottom - (range == 0f ? 0.5f : (y - mViewYMin) / range) * c.height();
    }

    // ---------------------------------------------------------------- drawing

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawValues(Canvas canvas);

    protected void drawHighlights(Canvas canvas) {
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mPaint);
        }
        drawGrid(canvas, c);
        drawLimitLines(canvas, c, true);
        int save = canvas.save();
        canvas.clipRect(c);
        drawData(canvas);
        drawZeroLine(canvas, c);
        drawHighlights(canvas);
        canvas.restoreToCount(save);
        drawAxisLines(canvas, c);
        drawLimitLines(canvas, c, false);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1f * mDensity);
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(c, mPaint);
        }
        drawXLabels(canvas, c);
        drawYLabels(canvas, c, mAxisLeft, true);
        drawYLabels(canvas, c, mAxisRight, false);
        if (valuesFit()) {
            drawValues(canvas);
        }
    }

    private void drawGrid(Canvas canvas, RectF c) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setPathEffect(null);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(mXAxis.getGridColor());
            for (float v : mXAxis.mEntries) {
                float x = toPixelX(v);
                canvas.drawLine(x, c.top, x, c.bottom, mPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                for (float v : axis.mEntries) {
                    float y = toPixelY(onLeftScale(axis, v));
                    canvas.drawLine(c.left, y, c.right, y, mPaint);
                }
            }
        }
    }

    /** A value of either y axis moved onto the left axis's scale, which the data is drawn on. */
    private float onLeftScale(YAxis axis, float v) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        float fraction = range == 0f ? 0.5f : (v - axis.getAxisMinimum()) / range;
        return mAxisLeft.getAxisMinimum() + fraction * (mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
    }

    private void drawZeroLine(Canvas canvas, RectF c) {
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawZeroLineEnabled() && mViewYMin <= 0f && mViewYMax >= 0f) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mAxisLeft.getZeroLineColor());
            mPaint.setStrokeWidth(mAxisLeft.getZeroLineWidth() * mDensity);
            float y = toPixelY(0f);
            canvas.drawLine(c.left, y, c.right, y, mPaint);
        }
    }

    private void drawAxisLines(Canvas canvas, RectF c) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f * mDensity);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxisPosition.TOP || pos == XAxisPosition.TOP_INSIDE || pos == XAxisPosition.BOTH_SIDED) {
                canvas.drawLine(c.left, c.top, c.right, c.top, mPaint);
            }
            if (pos == XAxisPosition.BOTTOM || pos == XAxisPosition.BOTTOM_INSIDE || pos == XAxisPosition.BOTH_SIDED) {
                canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mPaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisRight.getAxisLineColor());
            canvas.drawLine(c.right, c.top, c.right, c.bottom, mPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, RectF c, boolean behindData) {
        drawLimitLines(canvas, c, mXAxis, true, behindData);
        drawLimitLines(canvas, c, mAxisLeft, false, behindData);
        drawLimitLines(canvas, c, mAxisRight, false, behindData);
    }

    private void drawLimitLines(Canvas canvas, RectF c, AxisBase axis, boolean vertical, boolean behindData) {
        if (!axis.isEnabled() || axis.isDrawLimitLinesBehindDataEnabled() != behindData) {
            return;
        }
        for (LimitLine l : axis.getLimitLines()) {
            if (!l.isEnabled()) {
                continue;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth() * mDensity);
            mPaint.setPathEffect(l.getDashPathEffect());
            float p = vertical ? toPixelX(l.getLimit()) : toPixelY(l.getLimit());
            if (vertical ? p < c.left || p > c.right : p < c.top || p > c.bottom) {
                mPaint.setPathEffect(null);
                continue;
            }
            android.graphics.Path path = new android.graphics.Path();
            if (vertical) {
                path.moveTo(p, c.top);
                path.lineTo(p, c.bottom);
            } else {
                path.moveTo(c.left, p);
                path.lineTo(c.right, p);
            }
            canvas.drawPath(path, mPaint);
            mPaint.setPathEffect(null);
            String label = l.getLabel();
            if (label == null || label.isEmpty()) {
                continue;
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(l.getTextColor());
            mPaint.setTextSize(l.getTextSize() * mDensity);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float gap = 4f * mDensity + l.getLineWidth() * mDensity;
            LimitLabelPosition pos = l.getLabelPosition();
            boolean right = pos == LimitLabelPosition.RIGHT_TOP || pos == LimitLabelPosition.RIGHT_BOTTOM;
            boolean topSide = pos == LimitLabelPosition.RIGHT_TOP || pos == LimitLabelPosition.LEFT_TOP;
            if (vertical) {
                mPaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float x = right ? p + gap : p - gap;
                float y = topSide ? c.top + gap - fm.ascent : c.bottom - gap - fm.descent;
                canvas.drawText(label, x, y, mPaint);
            } else {
                mPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = right ? c.right - 4f * mDensity : c.left + 4f * mDensity;
                float y = topSide ? p - gap - fm.descent : p + gap - fm.ascent;
                canvas.drawText(label, x, y, mPaint);
            }
        }
    }

    private void drawXLabels(Canvas canvas, RectF c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setTextSize(mXAxis.getTextSize() * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float gap = 5f * mDensity;
        XAxisPosition pos = mXAxis.getPosition();
        int count = mXAxis.mEntries.length;
        for (int k = 0; k < count; k++) {
            float x = toPixelX(mXAxis.mEntries[k]);
            if (x < c.left - 1f || x > c.right + 1f) {
                continue;
            }
            String text = mXAxis.getFormattedLabel(k);
            if (mXAxis.isAvoidFirstLastClippingEnabled() && (k == 0 || k == count - 1)) {
                float half = mPaint.measureText(text) / 2f;
                x = Math.max(half, Math.min(getWidth() - half, x));
            }
            if (pos == XAxisPosition.BOTTOM || pos == XAxisPosition.BOTH_SIDED) {
                canvas.drawText(text, x, c.bottom + gap - fm.ascent, mPaint);
            }
            if (pos == XAxisPosition.TOP || pos == XAxisPosition.BOTH_SIDED) {
                canvas.drawText(text, x, c.top - gap - fm.descent, mPaint);
            }
            if (pos == XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawText(text, x, c.bottom - gap - fm.descent, mPaint);
            }
            if (pos == XAxisPosition.TOP_INSIDE) {
                canvas.drawText(text, x, c.top + gap - fm.ascent, mPaint);
            }
        }
    }

    private void drawYLabels(Canvas canvas, RectF c, YAxis axis, boolean leftSide) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(axis.getTextSize() * mDensity);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float gap = 5f * mDensity;
        float x;
        if (leftSide) {
            mPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            x = outside ? c.left - gap : c.left + gap;
        } else {
            mPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            x = outside ? c.right + gap : c.right - gap;
        }
        for (int k = 0; k < axis.mEntries.length; k++) {
            float y = toPixelY(onLeftScale(axis, axis.mEntries[k]));
            if (y < c.top - 1f || y > c.bottom + 1f) {
                continue;
            }
            canvas.drawText(axis.getFormattedLabel(k), x, y - (fm.ascent + fm.descent) / 2f, mPaint);
        }
    }

    // ---------------------------------------------------------------- selection

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF c = mViewPortHandler.getContentRect();
        if (!c.contains(x, y)) {
            return null;
        }
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet set = mData.getDataSetByIndex(i);
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                float dx = toPixelX(e.getX()) - x;
                float dy = toPixelY(e.getY()) - y;
                float distance = dx * dx + dy * dy / 16f;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i, k);
                }
            }
        }
        float maxDistance = 500f * mDensity;
        return bestDistance <= maxDistance * maxDistance ? best : null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        return new float[]{toPixelX(h.getX()), toPixelY(h.getY() * mPhaseY)};
    }
}
