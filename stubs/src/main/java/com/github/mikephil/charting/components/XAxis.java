// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.XAxis (real names); it
// extends the obfuscated d.j.a.a.f.XAxis and j_2.
package com.github.mikephil.charting.components;

public class XAxis extends d.j.a.a.f.XAxis {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public XAxisPosition getPosition() {
        return XAxisPosition.valueOf(mPosition.name());
    }

    public void setPosition(XAxisPosition position) {
        a(a_2.valueOf(position.name()));
    }

    /** obfuscated setPosition */
    public void a(XAxisPosition position) {
        setPosition(position);
    }
}
