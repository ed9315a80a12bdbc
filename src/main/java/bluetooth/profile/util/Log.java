/*
 * Thin static wrapper that passes BLE debug messages straight to android.util.Log.d.
 */
package bluetooth.profile.util;

/**
 * Debug log of the BLE layer, written to android.util.Log.
 */
public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
