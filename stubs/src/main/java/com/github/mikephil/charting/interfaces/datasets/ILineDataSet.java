// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.interfaces.datasets.ILineDataSet
// (obfuscated name d.j.a.a.k.b.f_2, a typealias; B0() = getEntryCount, c(int) = getEntryForIndex).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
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

    /** obfuscated getEntryCount */
    default int B0() {
        return getEntryCount();
    }

    /** obfuscated getEntryForIndex */
    default Entry c(int index) {
        return getEntryForIndex(index);
    }
}
