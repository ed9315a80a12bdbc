// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.Legend as the obfuscated
// package names it (d.j.a.a.f.Legend, with the real nested alignment names); the work is in e_2.
package d.j.a.a.f;

public class Legend extends e_2 {

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    /** obfuscated setVerticalAlignment */
    public void a(LegendVerticalAlignment alignment) {
        a(f_2.valueOf(alignment.name()));
    }

    /** obfuscated setHorizontalAlignment */
    public void a(LegendHorizontalAlignment alignment) {
        a(d_2.valueOf(alignment.name()));
    }
}
