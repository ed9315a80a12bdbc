// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.animation.Easing: the one easing curve
// the code picks (EaseInOutQuad), slow at both ends.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {

    private Easing() {
    }

    /** ease in and out (quadratic) */
    public static final TimeInterpolator EaseInOutQuad = new TimeInterpolator() {
        @Override
        public float getInterpolation(float t) {
            return t < 0.5f ? 2f * t * t : 1f - (float) Math.pow(-2f * t + 2f, 2) / 2f;
        }
    };
}
