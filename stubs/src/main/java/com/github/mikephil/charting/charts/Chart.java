// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.charts.Chart: the view every chart
// derives from. It holds the data, description, legend, marker and selection, runs the intro animations
// and draws the parts all charts share; subclasses draw the data.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart extends View {

    protected ChartData mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;
    protected float mLegendHeight = 0f;
    /** extra offsets around the chart, dp */
    protected float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    protected final List<Highlight> mHighlights = new ArrayList<>();

    private String mNoDataText = "No chart data available.";
    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private IMarker mMarker;
    private boolean mTouchEnabled = true;
    private ValueAnimator mAnimatorX;
    private ValueAnimator mAnimatorY;
    private final GestureDetector mTapDetector;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onDoubleTapAt(e.getX(), e.getY());
            }
        });
    }

    // ---------------------------------------------------------------- data

    public ChartData getData() {
        return mData;
    }

    public void setData(ChartData data) {
        mData = data;
        mHighlights.clear();
        notifyDataSetChanged();
    }

    /** Re-reads the data after it changed. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            for (IDataSet set : mData.getDataSets()) {
                if (set instanceof com.github.mikephil.charting.data.DataSet) {
                    ((com.github.mikephil.charting.data.DataSet<?>) set).calcMinMax();
                }
            }
        }
        invalidate();
    }

    /** Drops the data and the selection. */
    public void clear() {
        mData = null;
        mHighlights.clear();
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    // ---------------------------------------------------------------- parts

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    /** Extra room around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
        invalidate();
    }

    // ---------------------------------------------------------------- selection

    /** Selects one entry; null clears the selection. */
    public void highlightValue(Highlight highlight) {
        mHighlights.clear();
        if (highlight != null && entryFor(highlight) != null) {
            mHighlights.add(highlight);
        }
        invalidate();
    }

    public void highlightValues(Highlight[] highlights) {
        mHighlights.clear();
        if (highlights != null) {
            for (Highlight h : highlights) {
                if (h != null && entryFor(h) != null) {
                    mHighlights.add(h);
                }
            }
        }
        invalidate();
    }

    protected boolean isHighlighted(int dataSetIndex, int entryIndex) {
        for (Highlight h : mHighlights) {
            if (h.getDataSetIndex() == dataSetIndex && h.getEntryIndex() == entryIndex) {
                return true;
            }
        }
        return false;
    }

    /** The entry a selection points at, or null when it is gone. */
    protected Entry entryFor(Highlight h) {
        if (mData == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= mData.getDataSetCount()) {
            return null;
        }
        IDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (h.getEntryIndex() < 0 || h.getEntryIndex() >= set.getEntryCount()) {
            return null;
        }
        // A selection is resolved here by entry index, so after the data changes it points at
        // whatever entry now holds that index. The library looks the entry up by the selection's x
        // value.
        return set.getEntryForIndex(h.getEntryIndex());
    }

    /**
     * A tap selection here reaches no listener. The library reports it to an
     * OnChartValueSelectedListener, which this stub cannot take. The library also acts on a tap
     * only while highlight per tap is enabled.
     */
    private void onTap(float x, float y) {
        if (mData == null) {
            return;
        }
        Highlight h = getHighlightByTouchPoint(x, y);
        if (h == null || (mHighlights.size() == 1 && mHighlights.get(0).getDataSetIndex() == h.getDataSetIndex()
                && mHighlights.get(0).getEntryIndex() == h.getEntryIndex())) {
            highlightValue(null);
        } else {
            highlightValue(h);
        }
        performClick();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        boolean handled = onChartTouch(event);
        return mTapDetector.onTouchEvent(event) || handled;
    }

    /** Drag and zoom gestures of subclasses. */
    protected boolean onChartTouch(MotionEvent event) {
        return false;
    }

    protected boolean onDoubleTapAt(float x, float y) {
        return false;
    }

    /** The entry under a touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    // ---------------------------------------------------------------- animation

    private ValueAnimator animator(int durationMillis, TimeInterpolator easing, ValueAnimator.AnimatorUpdateListener l) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing == null ? new LinearInterpolator() : easing);
        animator.addUpdateListener(l);
        animator.start();
        return animator;
    }

    /** Grows the chart from left to right. */
    public void animateX(int durationMillis) {
        if (mAnimatorX != null) {
            mAnimatorX.cancel();
        }
        mPhaseX = 0f;
        mAnimatorX = animator(durationMillis, null, a -> {
            mPhaseX = (Float) a.getAnimatedValue();
            invalidate();
        });
    }

    /** Grows the values from zero. */
    public void animateY(int durationMillis) {
        animateY(durationMillis, null);
    }

    public void animateY(int durationMillis, TimeInterpolator easing) {
        if (mAnimatorY != null) {
            mAnimatorY.cancel();
        }
        mPhaseY = 0f;
        mAnimatorY = animator(durationMillis, easing, a -> {
            mPhaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animateX(durationMillisX);
        animateY(durationMillisY);
    }

    // ---------------------------------------------------------------- drawing

    /** One legend label and colour per key entry. */
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        // Each data set gives one legend entry with its first colour. The library's legend adds
        // one swatch per colour of a non-stacked set and puts the label on the last one.
        for (IDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    /** Works out ranges and the content rectangle. */
    protected abstract void calculateOffsets();

    /** Draws grid, data, axes and values into the content rectangle. */
    protected abstract void drawChart(Canvas canvas);

    /** Where the marker of a selection is drawn, in pixels. */
    protected abstract float[] getMarkerPosition(Highlight highlight);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.rgb(247, 189, 51));
                mPaint.setTextSize(12f * mDensity);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            }
            return;
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegendEntries(labels, colors);
        mLegend.setEntries(labels, colors);
        float legendWidth = getWidth() - (mExtraLeft + mExtraRight) * mDensity - 20f * mDensity;
        mLegendHeight = mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()
                ? mLegend.calculateHeight(mPaint, legendWidth, mDensity) + 5f * mDensity : 0f;
        calculateOffsets();
        drawChart(canvas);
        drawDescription(canvas);
        if (mLegend.isEnabled()) {
            RectF area = mLegend.isDrawInsideEnabled() ? mViewPortHandler.getContentRect()
                    : new RectF(mExtraLeft * mDensity + 10f * mDensity, mExtraTop * mDensity + 5f * mDensity,
                    getWidth() - mExtraRight * mDensity - 10f * mDensity,
                    getHeight() - mExtraBottom * mDensity - 5f * mDensity);
            if (mLegend.isDrawInsideEnabled()) {
                mLegend.calculateHeight(mPaint, area.width(), mDensity);
            }
            mLegend.render(canvas, mPaint, area, mDensity);
        }
        drawMarkers(canvas);
    }

    private void drawDescription(Canvas canvas) {
        Description d = mDescription;
        if (d == null || !d.isEnabled() || d.getText() == null || d.getText().isEmpty()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(d.getTextColor());
        mPaint.setTextSize(d.getTextSize() * mDensity);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        RectF content = mViewPortHandler.getContentRect();
        float x = d.isPositionSet() ? d.getPosX() : content.right - 5f * mDensity;
        float y = d.isPositionSet() ? d.getPosY() : content.bottom - 5f * mDensity;
        canvas.drawText(d.getText(), x, y, mPaint);
    }

    private void drawMarkers(Canvas canvas) {
        if (mMarker == null) {
            return;
        }
        for (Highlight h : mHighlights) {
            Entry e = entryFor(h);
            if (e == null) {
                continue;
            }
            // The marker is drawn even when its point lies outside the content rectangle. The
            // library skips markers whose position is out of the viewport's bounds.
            float[] pos = getMarkerPosition(h);
            h.setDraw(pos[0], pos[1]);
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, pos[0], pos[1]);
        }
    }
}
