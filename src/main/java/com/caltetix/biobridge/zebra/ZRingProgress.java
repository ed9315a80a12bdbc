/*
 * Wraps a ColorRingProgressView added to a given FrameLayout, with chainable setters for stroke,
 * progress, visibility and colors. The constructor sets a 10 dp stroke and a zero start angle and
 * converts dp through ZSystem, so ZSystem.init must have run first. startRun and stopRun both
 * reset the angle to 0 and the percent to 20 before they start or stop the indeterminate animation
 * and show or hide the view.
 */
package com.caltetix.biobridge.zebra;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import com.caltetix.biobridge.zebra.sectorprogressview.ColorRingProgressView;

public class ZRingProgress {

    public ColorRingProgressView progressView;

    public Resources res;
    public ZRingProgress(Context context, FrameLayout ff, WPLayout wLayout) {


        this.context = context;
        res = context.getResources();


        progressView = new ColorRingProgressView(this.context);

        progressView.setLayoutParams(wLayout.getWPLayout());
        progressView.setId(View.generateViewId());
        progressView.setStrokeWidth(ZSystem.convertDpToPixel(10));
        progressView.setStartAngle(0f);

        ff.addView(progressView);



    }


    public Context context;
    /**
     * hi is in dp, so on a density of 2.0, setStrokeWidth(4) gives an 8 px stroke.
     */
    public ZRingProgress setStrokeWidth(int hi) {
        progressView.setStrokeWidth(ZSystem.convertDpToPixel(hi));

        return this;
    }

    public ZRingProgress startRun() {

        progressView.setStartAngle(0f);
        progressView.setPercent(20f);
        progressView.animateIndeterminate();
        progressView.setVisibility(View.VISIBLE);

        return this;
    }
    public ZRingProgress stopRun() {

        progressView.setStartAngle(0f);
        progressView.setPercent(20f);
        progressView.stopAnimateIndeterminate();
        progressView.setVisibility(View.GONE);

        return this;
    }

    public ZRingProgress setProgress(int pro) {

        progressView.setPercent(pro);

        return this;
    }
    public ZRingProgress show(boolean bool) {

        progressView.setVisibility(bool ? View.VISIBLE : View.GONE);

        return this;
    }

    /**
     * All three color setters take color resource ids and resolve them through the stored context.
     */
    public ZRingProgress setTintColor(int color) {
        progressView.setTintColor(ContextCompat.getColor(context, color));
        return this;
    }
    public ZRingProgress setStartColor(int color) {
        progressView.setFgColorStart(ContextCompat.getColor(context, color));
        return this;
    }
    public ZRingProgress setEndColor(int color) {
        progressView.setFgColorEnd(ContextCompat.getColor(context, color));
        return this;
    }

}
