/*
 * Single-method callback interface whose done takes no arguments.
 */
package com.caltetix.biobridge.utils;

public interface saveInitDataCallback {
    void done();
}
