// Stand-in for Anko 0.10.8's Sdk25PropertiesKt under its obfuscated name p.e.a.t0:
// e = the textColor setter, b = the backgroundResource setter.
package p.e.a;

import android.view.View;
import android.widget.TextView;

public final class t0 {
    private t0() {
    }

    public static void e(TextView view, int color) {
        view.setTextColor(color);
    }

    public static void b(View view, int resource) {
        view.setBackgroundResource(resource);
    }
}
