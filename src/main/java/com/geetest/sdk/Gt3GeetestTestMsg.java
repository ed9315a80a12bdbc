/*
 * Gives the string resource ids of the timeout and close messages, to be resolved through a
 * Context.
 */
package com.geetest.sdk;

import com.caltetix.biobridge.R;

/**
 * String resources of the captcha's messages.
 */
public class Gt3GeetestTestMsg {
    public static int getOvertime() {
        return R.string.gt3_geetest_http_timeout;
    }

    public static int getClockgeet() {
        return R.string.gt3_geetest_close;
    }
}
