package com.caltetix.biobridge;

/**
 * Build constants of the app (the product flavour this source belongs to).
 */
public final class BuildConfig {
    public static final String FLAVOR = "productSMMM";
}
