/*
 * Scrolling is gated by isScrollEnabled, which starts true. With it off, both canScroll queries
 * answer false, so the grid ignores scroll gestures.
 */
package com.caltetix.biobridge.zebra.layoutManager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A vertical GridLayoutManager whose scrolling can be switched off.
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Turning the flag on only restores what the base class allows; it never adds a direction
        // the orientation lacks.
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}
