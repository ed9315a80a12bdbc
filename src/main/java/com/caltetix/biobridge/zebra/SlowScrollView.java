/*
 * Subclasses ScrollView only to scale fling speed and to report onScrollChanged. At most one
 * listener is held, and setting null stops the reports.
 */
package com.caltetix.biobridge.zebra;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView that flings at a third of the normal speed and reports every scroll change to a
 * listener (ZScroll forwards it).
 */
public class SlowScrollView extends ScrollView {
    private static final int FLING_DIVISOR = 3;

    public interface ScrollViewListener {
        void onScrollChanged(SlowScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener = null;

    public SlowScrollView(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    public void fling(int velocityY) {
        // Integer division means a 3000 px/s fling runs at 1000, and a speed of magnitude under 3
        // becomes 0.
        super.fling(velocityY / FLING_DIVISOR);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class runs first, so its own scroll handling is done before the listener sees
        // the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
