// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.Legend (real names); it
// extends the obfuscated d.j.a.a.f.Legend and e_2, where the layout and drawing are.
package com.github.mikephil.charting.components;

public class Legend extends d.j.a.a.f.Legend {

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public LegendVerticalAlignment getVerticalAlignment() {
        return LegendVerticalAlignment.valueOf(mVerticalAlignment.name());
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        a(f_2.valueOf(alignment.name()));
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return LegendHorizontalAlignment.valueOf(mHorizontalAlignment.name());
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        a(d_2.valueOf(alignment.name()));
    }

    public void setOrientation(LegendOrientation orientation) {
        a(e_3.valueOf(orientation.name()));
    }

    /** obfuscated setVerticalAlignment */
    public void a(LegendVerticalAlignment alignment) {
        setVerticalAlignment(alignment);
    }

    /** obfuscated setHorizontalAlignment */
    public void a(LegendHorizontalAlignment alignment) {
        setHorizontalAlignment(alignment);
    }
}
