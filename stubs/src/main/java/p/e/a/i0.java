// Stand-in for Anko 0.10.8's DimensionsKt under its obfuscated name p.e.a.i0:
// a(ctx, float) and b(ctx, int) = dip (dp to whole pixels), a(ctx, dimenRes) = dimen.
package p.e.a;

import android.content.Context;

public final class i0 {
    private i0() {
    }

    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static int b(Context context, int dp) {
        return a(context, (float) dp);
    }

    public static int a(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
