/*
 * Thin wrapper over one private SharedPreferences file. put picks putBoolean or putString by the
 * runtime type of the value, and get picks the getter by the default's type.
 */
package app.bluetooth.profile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the connection layer (the saved band and whether the user forgot it).
 * Values are Booleans or Strings; get returns the default's type.
 */
public class SpHelper {
    public static final String PREFS_NAME = "ble_connect";

    private final SharedPreferences prefs;

    private SpHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on every call; each wrapper reads the same named preferences file.
     */
    public static SpHelper getInstance(Context context) {
        return new SpHelper(context);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Non-Boolean values, numbers included, are stored as their toString text, so they
            // come back as Strings; a null value is passed on as a null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply makes the value visible to get at once and writes it to disk in the background.
        editor.apply();
    }

    public Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        // Any non-Boolean default is cast to String, so it must be a String or null.
        return prefs.getString(key, (String) defaultValue);
    }
}
