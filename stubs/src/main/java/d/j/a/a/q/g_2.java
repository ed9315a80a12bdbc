// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.utils.MPPointF under its obfuscated
// name d.j.a.a.q.g_2: a point whose x is field c and y is field d_4.
package d.j.a.a.q;

public class g_2 {

    public float c;
    public float d_4;

    public g_2() {
    }

    public g_2(float x, float y) {
        c = x;
        d_4 = y;
    }
}
