/*
 * Holds one static flag shared by every instance: false until setLogo is called, then the last
 * value set.
 */
package com.geetest.sdk;

/**
 * Whether the Geetest service asks for its branding rows ("technical support" line) to show: the
 * logo flag of the last get.php answer (CheckRequest). Gt3Dialog shows or hides those rows by it.
 */
public class NetworkChecker {
    /**
     * Volatile, so a value set on one thread is seen by isAvailable on another.
     */
    private static volatile boolean logo;

    static void setLogo(boolean show) {
        logo = show;
    }

    public boolean isAvailable() {
        return logo;
    }
}
