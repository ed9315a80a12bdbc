// Stand-in for AndroidPicker (WheelPicker 1.5.x) cn.qqtheme.framework.util.ConvertUtils: dp to pixels.
package cn.qqtheme.framework.util;

import android.content.Context;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    /** dp to whole pixels for the context's screen density. */
    public static int toPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
