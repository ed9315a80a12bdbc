// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.XAxis as the obfuscated
// package names it (d.j.a.a.f.XAxis, with the real nested XAxisPosition); the work is in j_2.
package d.j.a.a.f;

public class XAxis extends j_2 {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    /** obfuscated setPosition */
    public void a(XAxisPosition position) {
        a(a_2.valueOf(position.name()));
    }
}
