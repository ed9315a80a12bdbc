// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.data.BarData: the bar series of a
// BarChart; each bar is 0.85 x-units wide.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData {

    /**
     * Fixed here; MPAndroidChart's setBarWidth can change it.
     */
    private final float mBarWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<IBarDataSet> getDataSets() {
        return (List<IBarDataSet>) (List<?>) mDataSets;
    }
}
