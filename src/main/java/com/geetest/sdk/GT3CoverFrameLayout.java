/*
 * The constructor inserts this layer under a decor view. From then on, each down and up touch is
 * passed to the TouchViewTracker singleton while the content still receives it.
 */
package com.geetest.sdk;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layer put between an activity's decor view and its content, so that TouchViewTracker sees each
 * touch (start on down, record on up) before the content handles it.
 */
public class GT3CoverFrameLayout extends FrameLayout {

    public GT3CoverFrameLayout(Activity activity, ViewGroup decor) {
        super(activity);
        // Assumes the decor's first child is the content. The child must be removed before
        // addView, because Android rejects a view that already has a parent.
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            TouchViewTracker.getInstance().startTouch(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            TouchViewTracker.getInstance().recordTouch(event);
        }
        return super.onInterceptTouchEvent(event);
    }
}
