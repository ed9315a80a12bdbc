// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.data.BarEntry: one bar, its x
// position, height and optional tag.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    @Override
    public String toString() {
        return "BarEntry, x: " + getX() + " y: " + getY();
    }
}
