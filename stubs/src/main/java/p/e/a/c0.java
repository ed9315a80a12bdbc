// Stand-in for Anko 0.10.8's CustomLayoutPropertiesKt under its obfuscated name p.e.a.c0:
// a() = matchParent, b() = wrapContent, b(params, value) = the horizontalMargin setter.
package p.e.a;

import android.view.ViewGroup;

public final class c0 {
    private c0() {
    }

    public static int a() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public static int b() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static void b(ViewGroup.MarginLayoutParams params, int value) {
        params.leftMargin = value;
        params.rightMargin = value;
    }
}
