// Stand-in for Anko 0.10.8's CustomViewPropertiesKt under its obfuscated name p.e.a.e0:
// c = textColorResource, a = backgroundColorResource, i = horizontalPadding, b = verticalPadding.
package p.e.a;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

public final class e0 {
    private e0() {
    }

    public static void c(TextView view, int colorRes) {
        view.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
    }

    public static void a(View view, int colorRes) {
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), colorRes));
    }

    public static void i(View view, int value) {
        view.setPadding(value, view.getPaddingTop(), value, view.getPaddingBottom());
    }

    public static void b(View view, int value) {
        view.setPadding(view.getPaddingLeft(), value, view.getPaddingRight(), value);
    }
}
