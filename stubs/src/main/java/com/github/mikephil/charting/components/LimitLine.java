// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.LimitLine (real names);
// it extends the obfuscated d.j.a.a.f.g_2, where the line's settings are.
package com.github.mikephil.charting.components;

import d.j.a.a.f.g_2;

public class LimitLine extends g_2 {

    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    public LimitLine(float limit, String label) {
        super(limit, label);
    }

    public LimitLabelPosition getLabelPosition() {
        return LimitLabelPosition.valueOf(mLabelPosition.name());
    }

    public void setLabelPosition(LimitLabelPosition position) {
        a(g_2.a_2.valueOf(position.name()));
    }
}
