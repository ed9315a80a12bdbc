// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.data.PieData: the one slice set of a
// PieChart.
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData {

    public PieData(PieDataSet dataSet) {
        super(dataSet == null ? null : Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return mDataSets.isEmpty() ? null : (PieDataSet) mDataSets.get(0);
    }

    /** sum of all slice values */
    public float getYValueSum() {
        float sum = 0f;
        PieDataSet set = getDataSet();
        if (set != null) {
            for (int k = 0; k < set.getEntryCount(); k++) {
                sum += Math.abs(set.getEntryForIndex(k).getY());
            }
        }
        return sum;
    }
}
