package com.caltetix.biobridge.fan;

/**
 * Intent extra keys for a web page screen; INSTANCE holds no state of its own.
 */
public final class WebConstants {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_WITH_HEADER_TOKEN = "withHeaderToken";
    public static final WebConstants INSTANCE = new WebConstants();
}
