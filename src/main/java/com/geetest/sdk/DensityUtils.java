/*
 * Converts pixels to dp with rounding; 3 px at density 2 gives 2.
 */
package com.geetest.sdk;

import android.content.Context;

public class DensityUtils {
    public static int px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
