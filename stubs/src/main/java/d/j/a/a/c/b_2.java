// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.animation.Easing under its obfuscated
// name d.j.a.a.c.b_2: the one easing curve the code picks (field e), slow at both ends.
package d.j.a.a.c;

import android.animation.TimeInterpolator;

public final class b_2 {

    private b_2() {
    }

    /** ease in and out (quadratic) */
    public static final TimeInterpolator e = new TimeInterpolator() {
        @Override
        public float getInterpolation(float t) {
            return t < 0.5f ? 2f * t * t : 1f - (float) Math.pow(-2f * t + 2f, 2) / 2f;
        }
    };
}
