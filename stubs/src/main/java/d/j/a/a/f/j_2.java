// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.XAxis under its obfuscated
// name d.j.a.a.f.j_2 (a_2 = XAxisPosition): where the x labels go and whether the end labels are
// kept inside the chart.
package d.j.a.a.f;

import com.github.mikephil.charting.components.AxisBase;

public class j_2 extends AxisBase {

    public enum a_2 { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    protected a_2 mPosition = a_2.TOP;
    protected boolean mAvoidFirstLastClipping = false;

    /** obfuscated setPosition */
    public void a(a_2 position) {
        mPosition = position;
    }

    public a_2 getPositionKey() {
        return mPosition;
    }

    /** Keeps the first and last label inside the chart. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    /** obfuscated setAvoidFirstLastClipping */
    public void b(boolean enabled) {
        setAvoidFirstLastClipping(enabled);
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }
}
