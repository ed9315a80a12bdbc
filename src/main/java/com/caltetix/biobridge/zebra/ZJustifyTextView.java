/*
 * Shows text in a JustifyTextView placed inside a FrameLayout wrapper. The wrapper takes the
 * WPLayout size, background, visibility and touches, while the inner view fills its width, wraps
 * its height and takes the text, color, size and padding. Touch handling is opt-in: canTouch(true)
 * installs a listener on the wrapper. touchMode then chooses whether a gesture reports press and
 * release to a TouchListener or a single click to a ClickListener. The two setOnChangeListener
 * overloads fill separate fields, so both kinds of listener can be held at once.
 */
package com.caltetix.biobridge.zebra;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ZJustifyTextView {
    public FrameLayout realTextView;
    public JustifyTextView textView;
    public boolean canTouch = false;
    public boolean touchMode = false;
    public Context context;
    public Resources res;

    public void setOnChangeListener(ClickListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setOnChangeListener(TouchListener onChangeListener) {
        this.onChangeListener2 = onChangeListener;
    }

    public interface ClickListener {
        void onClick();
    }

    public interface TouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    public ClickListener onChangeListener;
    public TouchListener onChangeListener2;

    // 不换行空格与窄空格
    public final static String firstKG = "\u00A0";
    public final static String secondKG = "\u2009";

    public ZJustifyTextView(Context context, FrameLayout frameLayout, WPLayout wpLayout) {
        super();
        this.context = context;
        this.res = context.getResources();
        realTextView = new FrameLayout(this.context);
        realTextView.setLayoutParams(wpLayout.getWPLayout());
        realTextView.setId(View.generateViewId());
        frameLayout.addView(realTextView);

        textView = new JustifyTextView(this.context);
        // A throwaway WPLayout is used only to build match-width, wrap-height params. Constructing
        // it still reads the display values from ZSystem.
        textView.setLayoutParams(new WPLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).getWPLayout());

        textView.setId(View.generateViewId());
        realTextView.addView(textView);
    }


    public ZJustifyTextView colorRes(int colorId) {
        textView.setTextColor(ContextCompat.getColor(this.context, colorId));
        return this;
    }

    public ZJustifyTextView bold() {
        // Passing the current typeface keeps the font family and adds bold to it.
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        return this;
    }

    public ZJustifyTextView changeTextColor(int start, int end, int color) {
        //先获取Text
        SpannableStringBuilder textBuilder = new SpannableStringBuilder(textView.getText().toString());
        textBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(textBuilder);
        return this;
    }


    public int getPaint(String text) {
        // Measures the string's width with the view's current paint, truncated to whole pixels.
        // The text does not have to be displayed for this to work.
        return (int) this.textView.getPaint().measureText(text);
    }

    public ZJustifyTextView textSize(int sizeId) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(sizeId));
        return this;
    }

    public ZJustifyTextView textPadd(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
        return this;
    }

    public ZJustifyTextView text(String text) {
        textView.setText(text);
        return this;
    }

    public ZJustifyTextView textValue(int value) {
        textView.setText("" + value);
        return this;
    }

    public ZJustifyTextView textRes(int textId) {
        textView.setText(res.getString(textId));
        return this;
    }

    public ZJustifyTextView bg(int resid) {
        this.realTextView.setBackgroundResource(resid);
        return this;
    }

    public ZJustifyTextView bgColor(int colorId) {
        this.realTextView.setBackgroundColor(ContextCompat.getColor(this.context, colorId));
        return this;
    }

    public ZJustifyTextView dismiss() {
        this.realTextView.setVisibility(View.GONE);
        return this;
    }

    public ZJustifyTextView show() {
        this.realTextView.setVisibility(View.VISIBLE);
        return this;
    }

    public ZJustifyTextView textGravity(int gravity) {
        this.textView.setGravity(gravity);
        return this;
    }

    /**
     * Passing false later does not remove an installed listener. The canTouch check inside the
     * listener then makes it ignore events.
     */
    public ZJustifyTextView canTouch(boolean mode) {
        this.canTouch = mode;
        if (canTouch) {
            this.realTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (canTouch) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            // In click mode the press is ignored and onClick fires only on
                            // release.
                            if (touchMode) {
                                if (onChangeListener2 != null) onChangeListener2.onTouchDown();
                            }
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            if (touchMode) {
                                if (onChangeListener2 != null) onChangeListener2.onTouchUp();
                            } else {
                                if (onChangeListener != null) onChangeListener.onClick();
                            }
                        }
                    }
                    // Returning true consumes every event, including moves, so the wrapper keeps
                    // receiving the stream through to ACTION_UP.
                    return true;
                }
            });
        }
        return this;
    }

    public ZJustifyTextView setTouchMode(boolean mode) {
        // touchMode changes only when canTouch is already on, so call canTouch(true) before
        // setTouchMode.
        if (canTouch) touchMode = mode;
        return this;
    }

    public String getText() {
        return this.textView.getText().toString();
    }

    public int getMeasuredHeight() {
        // Measured sizes read 0 until the wrapper has been measured by a layout pass.
        return this.realTextView.getMeasuredHeight();
    }

    public int getMeasuredWidth() {
        return this.realTextView.getMeasuredWidth();
    }

    public FrameLayout getRealTextView() {
        return this.realTextView;
    }

    public void resetLayout(WPLayout wpLayout) {
        this.realTextView.setLayoutParams(wpLayout.getWPLayout());
    }

    public ZJustifyTextView textPaddResize(int left, int top, int right, int bottom) {
        // Converts each padding from design units with realWidth / range, multiplying first. For
        // example, a width of 1080, a range of 360 and a left value of 10 give 30 px.
        this.textView.setPadding(ZSystem.getDisplayWidth() * left / ZSystem.getDisplayRange(), ZSystem.getDisplayWidth() * top / ZSystem.getDisplayRange(), ZSystem.getDisplayWidth() * right / ZSystem.getDisplayRange(), ZSystem.getDisplayWidth() * bottom / ZSystem.getDisplayRange());
        return this;
    }
}
