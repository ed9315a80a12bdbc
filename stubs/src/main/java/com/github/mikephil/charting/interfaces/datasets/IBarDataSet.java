// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.interfaces.datasets.IBarDataSet: the
// type of the data sets a BarData holds.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Declares nothing here; MPAndroidChart's adds bar members such as isStacked.
 */
public interface IBarDataSet extends IDataSet {
}
