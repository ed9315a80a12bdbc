// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.data.LineData: the lines of a
// LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Arrays;
import java.util.List;

public class LineData extends ChartData {

    public LineData(List<ILineDataSet> dataSets) {
        super(dataSets);
    }

    public LineData(ILineDataSet... dataSets) {
        super(dataSets == null ? null : Arrays.asList(dataSets));
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ILineDataSet> getDataSets() {
        return (List<ILineDataSet>) (List<?>) mDataSets;
    }
}
