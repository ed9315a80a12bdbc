/*
 * A FrameLayout container takes its layout params from a WPLayout at construction, gets a freshly
 * generated view id and offers chainable background and visibility setters. dismiss hides the view
 * but keeps its space, while gone also removes it from layout; isShow is true only for VISIBLE, so
 * both count as hidden.
 */
package com.caltetix.biobridge.zebra;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

public class ZBox extends FrameLayout {
    public Context context;
    public Resources res;

    public ZBox(Context context, WPLayout wpLayout) {
        super(context);
        this.context = context;
        this.res = context.getResources();
        this.setLayoutParams(wpLayout.getWPLayout());
        this.setId(View.generateViewId());
    }

    public ZBox color(int colorId) {
        // colorId is a color resource id resolved through ContextCompat, not an ARGB value. bg, by
        // contrast, takes a drawable resource.
        this.setBackgroundColor(ContextCompat.getColor(context, colorId));
        return this;
    }

    public ZBox bg(int resid) {
        this.setBackgroundResource(resid);
        return this;
    }

    public ZBox show() {
        this.setVisibility(VISIBLE);
        return this;
    }

    public boolean isShow() {
        return this.getVisibility() == VISIBLE;
    }

    public ZBox dismiss() {
        this.setVisibility(View.INVISIBLE);
        return this;
    }

    public ZBox gone() {
        this.setVisibility(View.GONE);
        return this;
    }
}
