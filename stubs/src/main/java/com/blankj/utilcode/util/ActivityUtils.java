// Stand-in for Blankj utilcode 1.x's ActivityUtils (com.blankj:utilcode, not served by the
// registry): startActivity(Class).
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Starts the activity from the application context, in a new task. */
    public static void startActivity(Class<? extends Activity> activityClass) {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
        // Always starts from the application context with a new task, while utilcode starts from
        // the top activity when there is one.
        app.startActivity(new Intent(app, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
