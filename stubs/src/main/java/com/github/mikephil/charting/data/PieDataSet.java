// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.data.PieDataSet: the slices of a pie
// with the gap between them and how far a selected slice moves out.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    /** dp */
    private float mSliceSpace = 0f;
    /** dp */
    private float mSelectionShift = 18f;
    private float mValueLinePart1Length = 0.3f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** dp, at most 20 */
    public void setSliceSpace(float space) {
        // Clamped as in MPAndroidChart, but kept in dp, not pixels.
        mSliceSpace = Math.max(0f, Math.min(20f, space));
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }

    /** dp */
    public void setSelectionShift(float shift) {
        // Kept in dp; MPAndroidChart stores pixels.
        mSelectionShift = shift;
    }

    /**
     * Length of the first part of the line to a value drawn outside its slice. This stand-in draws
     * values inside the slices, so it only keeps the setting.
     */
    public void setValueLinePart1Length(float length) {
        mValueLinePart1Length = length;
    }
}
