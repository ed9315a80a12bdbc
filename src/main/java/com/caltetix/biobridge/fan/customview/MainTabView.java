/*
 * Builds a tab widget as a LinearLayout that holds an ImageView followed by a TextView, both
 * created in code. The constructor reads the label from the first MainTabView styled attribute,
 * shows it in white at size 16, and stores it in name for the getter and setter.
 */
package com.caltetix.biobridge.fan.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.biobridge.R;

import org.jetbrains.anko.Sdk25PropertiesKt;

public final class MainTabView extends LinearLayout {
    public TextView mTextView;
    public ImageView mImageView;

    public String name;

    public Drawable mNormalDrawable;
    public Drawable mSelectedDrawable;

    public MainTabView(Context context) {
        // Passes null attributes so both constructors run the same setup.
        this(context, null);
    }

    public MainTabView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        initImageView();
        initTextView();
        // The add order puts the image before the label in the layout.
        addView(mImageView);
        addView(mTextView);

        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MainTabView, 0, 0);

        name = array.getString(0);
        mTextView.setText(name);
        // sets the text color
        Sdk25PropertiesKt.setTextColor(mTextView,getResources().getColor(R.color.white));
        mTextView.setTextSize(16);
    }

    private void initImageView() {
        mImageView = new ImageView(getContext());

    }

    private void initTextView() {
        mTextView = new TextView(getContext());

    }

    public final String getName() {
        return name;
    }

    /**
     * Updates only the stored field; the label in mTextView keeps the text set by the constructor.
     */
    public final void setName(String name) {
        this.name = name;
    }

}
