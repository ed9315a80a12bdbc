/*
 * Builds a SlowScrollView inside a given FrameLayout and places one FrameLayout, mainArea, inside
 * it for callers to fill through getMainArea. Scroll changes the view reports are forwarded to the
 * ScrollChangeListener set at the time of each event, so the listener can be set after
 * construction.
 */
package com.caltetix.biobridge.zebra;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ZScroll {

    public SlowScrollView scrollView;
    public FrameLayout mainArea;

    public Context context;
    public ZScroll(Context mcontext, FrameLayout ff, WPLayout wLayout) {


        context = mcontext;
        scrollView = new SlowScrollView(context);
        scrollView.setLayoutParams(wLayout.getWPLayout());
        scrollView.setId(View.generateViewId());

        ff.addView(scrollView);


        mainArea = new FrameLayout(mcontext);
        // -1 and -2 are the platform values for MATCH_PARENT and WRAP_CONTENT.
        mainArea.setLayoutParams(new WPLayout(-1, -2).getWPLayout());

        scrollView.addView(mainArea);


        scrollView.setScrollViewListener(new SlowScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(SlowScrollView scrollView, int x, int y, int oldx, int oldy) {

                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(scrollView, x, y, oldx, oldy);
                }

            }
        });

    }


    public ZScroll show() {
        scrollView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * id is a drawable or color resource applied to mainArea, not to the scroll view.
     */
    public ZScroll bg(int id) {
        mainArea.setBackgroundResource(id);
        return this;
    }


    /**
     * INVISIBLE keeps the view's space in the layout, unlike gone, which uses GONE.
     */
    public ZScroll dismiss() {
        scrollView.setVisibility(View.INVISIBLE);
        return this;
    }

    public ZScroll gone() {
        scrollView.setVisibility(View.GONE);
        return this;
    }

    public interface ScrollChangeListener{
        void onScrollChanged(SlowScrollView scrollView, int x, int y, int oldx, int oldy);
    }
    public ScrollChangeListener scrollViewListener = null;

    // Getter & Setter
    public void setScrollViewListener(ScrollChangeListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public FrameLayout getMainArea() {
        return mainArea;
    }


}
