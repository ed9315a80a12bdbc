package com.caltetix.biobridge.zebra;

/**
 * What every code-built panel (ZFrameLayout) offers: visibility and string lookup.
 */
public interface ZViewInterface {
    boolean isShow();

    void show();

    void notShow();

    String getTextRes(int resId);
}
