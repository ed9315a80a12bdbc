// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.AxisBase: range, label
// positions, grid and limit lines of an axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an axis's range and label settings. calculate sets the range, then computeAxis fills
 * mEntries, which getFormattedLabel and getLongestLabel read.
 */
public abstract class AxisBase extends ComponentBase {

    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mDrawLimitLinesBehindData = false;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled = false;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 0f;
    protected ValueFormatter mValueFormatter;
    protected final List<LimitLine> mLimitLines = new ArrayList<>();
    protected int mGridColor = Color.GRAY;
    protected int mAxisLineColor = Color.GRAY;

    /** the label values computed by computeAxis() */
    public float[] mEntries = new float[0];
    /** range of the axis */
    public float mAxisRange = 0f;
    /** number of label entries */
    public int mEntryCount = 0;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return mDrawLimitLinesBehindData;
    }

    public float getGranularity() {
        return mGranularity;
    }

    /** The smallest step between two labels; setting it turns the granularity check on. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    /** count labels; with force the labels are spread evenly over the whole range */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - min);
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - mAxisMinimum);
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public ValueFormatter getValueFormatter() {
        // Gives null when no formatter was set, where the library creates a default formatter
        // instead.
        return mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The 3.0 form: a lambda of (value, axis). */
    public void setValueFormatter(final IAxisValueFormatter formatter) {
        mValueFormatter = formatter == null ? null : new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return formatter.getFormattedValue(value, axis);
            }
        };
    }

    public int getGridColor() {
        return mGridColor;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    /** Sets the range from the data's extremes, leaving the ends the code fixed. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        // No extra space is added at either end, as the library's space settings have no
        // counterpart here.
        if (max - min == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }

    /** Works out the label values between min and max, keeping to the granularity. */
    public void computeAxis(float min, float max) {
        double range = Math.abs(max - min);
        if (mLabelCount <= 0 || range <= 0 || Double.isInfinite(range)) {
            mEntries = new float[0];
            mEntryCount = 0;
            return;
        }
        if (mForceLabels) {
            mEntryCount = mLabelCount;
            mEntries = new float[mEntryCount];
            double step = range / (mEntryCount - 1);
            for (int k = 0; k < mEntryCount; k++) {
                mEntries[k] = (float) (min + k * step);
            }
            return;
        }
        double interval = range / mLabelCount;
        if (mGranularityEnabled && interval < mGranularity) {
            interval = mGranularity;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        double residual = interval / magnitude;
        // Snaps the interval to 1, 2, 5 or 10 times a power of ten, where the library only rounds
        // it to one significant digit and jumps to 10 above 5.
        if (residual > 5) {
            interval = 10 * magnitude;
        } else if (residual > 2) {
            interval = 5 * magnitude;
        } else if (residual > 1) {
            interval = 2 * magnitude;
        } else {
            interval = magnitude;
        }
        if (mGranularityEnabled && interval < mGranularity) {
            interval = mGranularity;
        }
        double first = Math.ceil(min / interval) * interval;
        double last = Math.floor(max / interval) * interval;
        List<Float> values = new ArrayList<>();
        for (double v = first; v <= last + interval * 1e-6 && values.size() < 1000; v += interval) {
            values.add((float) (v == 0.0 ? 0.0 : v));
        }
        mEntryCount = values.size();
        mEntries = new float[mEntryCount];
        for (int k = 0; k < mEntryCount; k++) {
            mEntries[k] = values.get(k);
        }
    }

    /** The text of label k, through the value formatter when there is one. */
    public String getFormattedLabel(int k) {
        if (k < 0 || k >= mEntries.length) {
            return "";
        }
        if (mValueFormatter != null) {
            String label = mValueFormatter.getAxisLabel(mEntries[k], this);
            return label == null ? "" : label;
        }
        return ValueFormatter.formatNumber(mEntries[k]);
    }

    /** The widest label, used to reserve room beside the chart. */
    public String getLongestLabel() {
        String longest = "";
        for (int k = 0; k < mEntries.length; k++) {
            String text = getFormattedLabel(k);
            if (text.length() > longest.length()) {
                longest = text;
            }
        }
        return longest;
    }
}
