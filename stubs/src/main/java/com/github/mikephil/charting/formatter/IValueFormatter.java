// Stand-in for MPAndroidChart com.github.mikephil.charting.formatter.IValueFormatter (the 3.0 form of a
// data value formatter, a lambda of value, entry, data set index and view port); DataSet wraps it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
