/*
 * isScrollEnabled starts true. Turned off, both canScroll queries answer false whatever the
 * orientation; turned on, they give back the base class's own answer.
 */
package com.caltetix.biobridge.zebra.layoutManager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling can be switched off, so a list inside a scrolling page
 * shows all its rows and leaves the scrolling to the page.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Flipping the flag only changes later canScroll answers; it requests no new layout.
     */
    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}
