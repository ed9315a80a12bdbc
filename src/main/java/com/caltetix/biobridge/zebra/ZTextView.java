/*
 * Builds a text label in code: a FrameLayout container added to the given parent, holding a
 * full-size TextView and, above it, an ImageView icon that starts hidden. Chainable setters style
 * the text, the icon and the container. show, dismiss and the background calls act on the
 * container, so they cover both children. Touch is opt-in: canTouch(true) installs a listener on
 * the container, and setTouchMode, which only takes effect after that call, chooses between
 * press/release callbacks and a single click callback.
 */
package com.caltetix.biobridge.zebra;

import android.support.v4.content.ContextCompat;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ZTextView {

    public TextView textView;

    public FrameLayout realTextView;
    public Resources res;

    public ImageView icon;

    public ZTextView(Context context, FrameLayout ff, WPLayout wLayout) {



        this.context = context;
        res = context.getResources();


        realTextView = new FrameLayout(this.context);
        realTextView.setLayoutParams(wLayout.getWPLayout());
        realTextView.setId(View.generateViewId());
        ff.addView(realTextView);

        textView = new TextView(this.context);
        textView.setLayoutParams(new WPLayout(-1, -1).getWPLayout());
        textView.setId(View.generateViewId());
        realTextView.addView(textView);

        icon = new ImageView(this.context);
        icon.setLayoutParams(new WPLayout(-1,-1).getWPLayout());
        icon.setId(View.generateViewId());
        // The icon is added after the TextView, so inside the FrameLayout it draws above the text
        // once setIcon makes it visible.
        realTextView.addView(icon);
        icon.setVisibility(View.GONE);

    }


    public Context context;
    /**
     * Shows the number as decimal text, so 42 becomes "42".
     */
    public ZTextView textValue(int pro) {

        textView.setText(pro + "");

        return this;
    }


    public ZTextView textRes(int n) {

        textView.setText(res.getString(n));

        return this;
    }

    public ZTextView bold() {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        return this;
    }
    public ZTextView text(String pro) {

        textView.setText(pro);

        return this;
    }
    /**
     * pro is a dimension resource id. Its pixel value is applied as raw px, so the text size unit
     * adds no second scaling.
     */
    public ZTextView textSize(int pro) {

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(pro));

        return this;
    }

    public ZTextView textPadd(int top, int right, int bottom, int left) {
        textView.setPadding(top, right, bottom, left);
        return this;
    }

    /**
     * Each value is scaled by screen width over ZSystem.getDisplayRange, multiplying before
     * dividing in integer math. While the range is unset, the values pass through unchanged.
     */
    public ZTextView textPaddResize(int top, int right, int bottom, int left) {
        textView.setPadding(ZSystem.getDisplayWidth()*top/ZSystem.getDisplayRange(),  ZSystem.getDisplayWidth()*right/ZSystem.getDisplayRange(),  ZSystem.getDisplayWidth()*bottom/ZSystem.getDisplayRange(),  ZSystem.getDisplayWidth()*left/ZSystem.getDisplayRange());
        return this;
    }

    public ZTextView iconPadd(int top, int right, int bottom, int left) {
        icon.setPadding(top, right, bottom, left);
        return this;
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Takes a color resource id, unlike changeTextColor, which takes a packed color value.
     */
    public ZTextView colorRes(int color) {
        textView.setTextColor(ContextCompat.getColor(context, color));
        return this;
    }


    public ZTextView show() {
        realTextView.setVisibility(View.VISIBLE);
        return this;
    }

    public ZTextView dismiss() {
        realTextView.setVisibility(View.GONE);
        return this;
    }

    public ZTextView bgColor(int color) {
        realTextView.setBackgroundColor(ContextCompat.getColor(context, color));
        return this;
    }

    public FrameLayout getRealTextView() { return realTextView; }

    public ZTextView setIcon(int ri, WPLayout WPLayout) {

        icon.setLayoutParams(WPLayout.getWPLayout());
        icon.setImageResource(ri);
        icon.setVisibility(View.VISIBLE);

        return this;
    }

    public void setIconChange(int ri) {

        icon.setImageResource(ri);
    }

    public ZTextView bg(int i) {
        realTextView.setBackgroundResource(i);
        return this;
    }


    public void resetLayout(WPLayout WPLayout) {
        realTextView.setLayoutParams(WPLayout.getWPLayout());
    }


    /**
     * Fades the text's alpha from 1 to 0.5 and back to 1 over t milliseconds.
     */
    public void alphaTextAnim(int t) {
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(textView,"alpha",1f,0.5f,1f);
        textAnimator.setDuration(t);
        textAnimator.start();


    }



    public ZTextView textGravity(int g) {

        textView.setGravity(g);

        return this;
    }



    /**
     * A no-break space; secondKG below is a thin space.
     */
    public static final String firstKG = "\u00A0";


    public static final String secondKG = "\u2009";
    /**
     * Rebuilds the text from its plain string, so any spans set earlier are dropped and only this
     * one remains. start and end must lie within the text, or setSpan throws.
     */
    public ZTextView changeTextColor(int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
        builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        return this;
    }


    /**
     * Both measured sizes belong to the container and stay 0 until it has gone through a measure
     * pass.
     */
    public int getMeasuredWidth() {
        return realTextView.getMeasuredWidth();
    }

    public int getMeasuredHeight() {
        return realTextView.getMeasuredHeight();
    }


    /**
     * Width in pixels that text would take with the TextView's current paint, truncated to an int.
     */
    public int getPaint(String text) {
        return (int) textView.getPaint().measureText(text);
    }

    public boolean canTouch = false;

    public interface TouchListener {
        void onTouchUp();
        void onTouchDown();

    }

    public TouchListener onChangeListener2;

    public void setOnChangeListener(TouchListener listener) {
        this.onChangeListener2 = listener;
    }

    public interface ClickListener {
        void onClick();
    }

    public ClickListener onChangeListener;
    /**
     * Overload chosen by the listener type. The click listener is used only while touchMode is
     * false.
     */
    public void setOnChangeListener(ClickListener listener) {
        this.onChangeListener = listener;
    }


    /**
     * Passing false later leaves the listener installed, and the check inside makes it ignore
     * events. The listener returns true for every event, so the container consumes them all while
     * it is set.
     */
    public ZTextView canTouch(boolean t) {

        canTouch = t;

        if(canTouch) {
            realTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(canTouch) {


                        // In touch mode, down and up go to the TouchListener. Otherwise only up
                        // counts, as a click, and other actions are ignored.
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (touchMode) {
                                if (onChangeListener2 != null) {
                                    onChangeListener2.onTouchDown();
                                }
                            }
                        }else if(event.getAction() == MotionEvent.ACTION_UP){
                            if (touchMode) {
                                if (onChangeListener2 != null) {
                                    onChangeListener2.onTouchUp();
                                }
                            } else {
                                if (onChangeListener != null) {
                                    onChangeListener.onClick();
                                }
                            }
                        }
                    }
                    return true;
                }
            });
        }

        return this;
    }


    public boolean touchMode = false;
    /**
     * Ignored unless canTouch(true) was called first, so the order of these two calls matters.
     */
    public ZTextView setTouchMode(boolean boool) {
        if(canTouch)
            touchMode = boool;
        return this;

    }
}
