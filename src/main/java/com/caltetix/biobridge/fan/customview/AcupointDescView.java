/*
 * Shows three text columns side by side that share the row's width equally. Their text is set in
 * code through setData, or from XML attributes when the view is inflated. The constructor builds
 * the three TextViews, styles each one through setNormalParams and adds them in a fixed
 * left-to-right order. setData fills all three and picks a single color for the whole row, so a
 * row is styled entirely as a title or entirely as body text.
 */
package com.caltetix.biobridge.fan.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.biobridge.R;

import fan.zhang.system.func.ContextFuncKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;

/**
 * Horizontal row of three equally weighted text columns: meridian, acupoint and point.
 */
public class AcupointDescView extends LinearLayout {
    @NotNull
    public final TextView getMJingLuoTextView() {
        return this.mJingLuoTextView;
    }

    @NotNull
    public final TextView getMAcupointTextView() {
        return this.mAcupointTextView;
    }

    @NotNull
    public final TextView getMDianWeiTextView() {
        return this.mDianWeiTextView;
    }

    /**
     * Null strings go straight to setText. The color is set after the text, so calling this again
     * can switch an existing row between title and body color without rebuilding its views.
     */
    public void setData(@Nullable String jingluo, @Nullable String xuewei, @Nullable String dianwei, boolean isTitle) {
        this.mJingLuoTextView.setText(jingluo);
        this.mAcupointTextView.setText(xuewei);
        this.mDianWeiTextView.setText(dianwei);
        // title rows use the dark primary color
        int color = isTitle ? R.color.colorPrimaryBlueDark : R.color.black_;
        CustomViewPropertiesKt.setTextColorResource(this.mJingLuoTextView, color);
        CustomViewPropertiesKt.setTextColorResource(this.mAcupointTextView, color);
        CustomViewPropertiesKt.setTextColorResource(this.mDianWeiTextView, color);
    }

    @NotNull
    public final TextView mJingLuoTextView;
    @NotNull
    public final TextView mAcupointTextView;
    @NotNull
    public final TextView mDianWeiTextView;

    /**
     * Zero width with weight 1 makes the three columns split the row equally, e.g. a 300 px row
     * gives each column 100 px whatever its text length. Unit 0 in setTextSize is pixels, so the
     * dimension is used as already resolved and is not scaled again.
     */
    private final void setNormalParams(@NotNull TextView textView) {
        textView.setGravity(Gravity.CENTER);
        textView.setLineSpacing(0.0F, 1.3F);
        Context context = textView.getContext();
        textView.setTextSize(0, ContextFuncKt.getDimensPx(context, R.dimen.text_small));
        LayoutParams lp = new LayoutParams(0, CustomLayoutPropertiesKt.getWrapContent(), 1.0F);
        lp.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(lp);
    }

    public AcupointDescView(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        TextView jingLuoTextView = new TextView(context);
        this.setNormalParams(jingLuoTextView);
        this.mJingLuoTextView = jingLuoTextView;
        TextView acupointTextView = new TextView(context);
        this.setNormalParams(acupointTextView);
        this.mAcupointTextView = acupointTextView;
        TextView dianWeiTextView = new TextView(context);
        this.setNormalParams(dianWeiTextView);
        this.mDianWeiTextView = dianWeiTextView;
        // The order of addView fixes the columns left to right in the same order as setData's
        // first three parameters.
        this.addView(this.mJingLuoTextView);
        this.addView(this.mAcupointTextView);
        this.addView(this.mDianWeiTextView);
        this.setOrientation(LinearLayout.HORIZONTAL);
        if (attributeSet != null) {
            Resources.Theme theme = context.getTheme();
            // Styleable indices 2, 3 and 0 supply the three texts, and index 1 supplies the title
            // flag, which defaults to false.
            TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.AcupointDescView, 0, 0);
            String _jingluo = typedArray.getString(2);
            String _xuewei = typedArray.getString(3);
            String _dianwei = typedArray.getString(0);
            boolean _isTitle = typedArray.getBoolean(1, false);
            // If the attribute at index 2 is missing, nothing from XML is applied, even when the
            // other three are set.
            if (_jingluo != null) {
                this.setData(_jingluo, _xuewei, _dianwei, _isTitle);
            }
            // Recycling returns the TypedArray to its pool, so it must not be read after this
            // point.
            typedArray.recycle();
        }
    }

    // Kotlin default-argument constructor: bit 2 of mask means attributeSet was left out.
    public AcupointDescView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }
}
