// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.formatter.ValueFormatter: turns axis
// and data values into label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class ValueFormatter {

    /** Text for a value; subclasses override this one. */
    public String getFormattedValue(float value) {
        // Groups digits and rounds to one decimal, unlike MPAndroidChart 3.1.0, which returns
        // String.valueOf(value).
        return formatNumber(value);
    }

    /** Text of an axis label. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    /** Text drawn next to a data point. */
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return getFormattedValue(value);
    }

    /** Whole numbers without decimals, others with one, grouped by thousands. */
    public static String formatNumber(float value) {
        return new DecimalFormat("###,###,##0.#").format(value);
    }
}
