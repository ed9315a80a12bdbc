// Stand-in for AndroidPicker (WheelPicker 1.5.x) cn.qqtheme.framework.util.ConvertUtils under its
// obfuscated name c.a.a.g.b_2 (b(Context, float) = toPx).
package c.a.a.g;

import android.content.Context;

import cn.qqtheme.framework.util.ConvertUtils;

public final class b_2 {

    private b_2() {
    }

    /** obfuscated toPx */
    public static int b(Context context, float dpValue) {
        return ConvertUtils.toPx(context, dpValue);
    }
}
