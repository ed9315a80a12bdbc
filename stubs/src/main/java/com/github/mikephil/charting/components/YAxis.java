// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.YAxis: value axis with head
// room above and below the data and a zero line.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    /** percent of the range added above the highest value */
    private float mSpaceTop = 10f;
    /** percent of the range added below the lowest value */
    private float mSpaceBottom = 10f;
    private boolean mDrawZeroLine = false;
    private int mZeroLineColor = Color.GRAY;
    /** dp */
    private float mZeroLineWidth = 1f;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    /** percent */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    /** percent */
    public void setSpaceBottom(float percent) {
        mSpaceBottom = percent;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    public void setZeroLineColor(int color) {
        mZeroLineColor = color;
    }

    public int getZeroLineColor() {
        return mZeroLineColor;
    }

    /** dp */
    public void setZeroLineWidth(float width) {
        // Kept in dp; MPAndroidChart stores pixels.
        mZeroLineWidth = width;
    }

    public float getZeroLineWidth() {
        return mZeroLineWidth;
    }

    /** Like the base, with the head room added to the ends the code did not fix. */
    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        // When the range is zero, a fixed end also moves by 1 here, because min and max are always
        // written back. MPAndroidChart keeps a fixed end as it was set.
        if (range == 0f) {
            max = max + 1f;
            min = min - 1f;
            range = Math.abs(max - min);
        }
        if (!mCustomAxisMin) {
            min = min - range / 100f * mSpaceBottom;
        }
        if (!mCustomAxisMax) {
            max = max + range / 100f * mSpaceTop;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }
}
