/*
 * Sends the component's messages to Android's Log at info, debug and error levels; info and debug
 * only forward to i and d.
 */
package com.geetest.sdk;

import android.util.Log;

/**
 * Log of the captcha component. info/debug (CaptchaManager, GeetestDialog) and i/d (Gt3Dialog,
 * TouchViewTracker) are the same two levels under the names their callers use.
 */
public class GT3Logger {
    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so a missing message is still
        // logged.
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }
}
