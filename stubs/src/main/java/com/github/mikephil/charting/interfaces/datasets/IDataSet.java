// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.interfaces.datasets.IDataSet: what a
// chart reads from any data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    int getColor();

    int getColor(int index);

    boolean isDrawValuesEnabled();

    int getValueTextColor();

    /** dp */
    float getValueTextSize();

    void setValueTextColor(int color);

    ValueFormatter getValueFormatter();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
