// Stand-in for Blankj utilcode 1.x's ActivityUtils under its obfuscated name d.g.a.d.a_2
// (com.blankj:utilcode, not served by the registry): f(Class) = startActivity(Class).
package d.g.a.d;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public final class a_2 {
    private a_2() {
    }

    /** Starts the activity from the application context, in a new task. */
    public static void f(Class<? extends Activity> activityClass) {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
        app.startActivity(new Intent(app, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
