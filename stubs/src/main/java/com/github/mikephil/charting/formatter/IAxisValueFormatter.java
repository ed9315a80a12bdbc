// Stand-in for MPAndroidChart com.github.mikephil.charting.formatter.IAxisValueFormatter (the 3.0 form
// of an axis label formatter, a lambda of value and axis); AxisBase wraps it in a ValueFormatter.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
