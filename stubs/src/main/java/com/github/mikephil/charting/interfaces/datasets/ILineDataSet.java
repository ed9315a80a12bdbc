// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.interfaces.datasets.ILineDataSet: what
// a LineChart reads from a line data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet extends IDataSet {

    LineDataSet.Mode getMode();

    /** dp */
    float getLineWidth();

    /** dp */
    float getCircleRadius();

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    boolean isDrawFilledEnabled();

    int getFillColor();

    boolean isHighlightIndicatorsEnabled();
}
