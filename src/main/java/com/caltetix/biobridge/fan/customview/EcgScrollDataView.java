/*
 * Lays out three equally wide text columns in one horizontal row, filled either by setData or from
 * XML attributes at inflation. The constructor creates the columns, gives each the same centered,
 * weighted style through setNormalParams, and adds them in setData's parameter order. setData
 * writes all three texts and applies one shared color, so a whole row reads as either a title or a
 * body line.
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
 * Horizontal row of three equally weighted text columns: heart pulse, parameter and signal.
 */
public class EcgScrollDataView extends LinearLayout {
    @NotNull
    public final TextView getHeartpulseTextView() {
        return this.heartpulseTextView;
    }

    @NotNull
    public final TextView getParamTextView() {
        return this.paramTextView;
    }

    @NotNull
    public final TextView getSignoalTextView() {
        return this.signoalTextView;
    }

    /**
     * Null values are passed directly to setText. Because the color is applied on every call, the
     * same row can be turned from a title row into a body row later.
     */
    public void setData(@Nullable String heartpulse, @Nullable String param, @Nullable String signoal, boolean isTitle) {
        this.heartpulseTextView.setText(heartpulse);
        this.paramTextView.setText(param);
        this.signoalTextView.setText(signoal);
        // title rows use the dark primary color
        int color = isTitle ? R.color.colorPrimaryBlueDark : R.color.black_;
        CustomViewPropertiesKt.setTextColorResource(this.heartpulseTextView, color);
        CustomViewPropertiesKt.setTextColorResource(this.paramTextView, color);
        CustomViewPropertiesKt.setTextColorResource(this.signoalTextView, color);
    }

    @NotNull
    public final TextView heartpulseTextView;
    @NotNull
    public final TextView paramTextView;
    @NotNull
    public final TextView signoalTextView;

    /**
     * A width of 0 with weight 1 gives each column a third of the row, e.g. 240 px becomes 80 px
     * per column. Text size unit 0 means pixels, so the resolved dimension is used unchanged. The
     * 1.3 multiplier widens line spacing for wrapped text.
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

    public EcgScrollDataView(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        TextView heartpulseTextView = new TextView(context);
        this.setNormalParams(heartpulseTextView);
        this.heartpulseTextView = heartpulseTextView;
        TextView paramTextView = new TextView(context);
        this.setNormalParams(paramTextView);
        this.paramTextView = paramTextView;
        TextView signoalTextView = new TextView(context);
        this.setNormalParams(signoalTextView);
        this.signoalTextView = signoalTextView;
        // The children are added left to right as heart pulse, parameter, then signal, matching
        // setData's argument order.
        this.addView(this.heartpulseTextView);
        this.addView(this.paramTextView);
        this.addView(this.signoalTextView);
        this.setOrientation(LinearLayout.HORIZONTAL);
        if (attributeSet != null) {
            Resources.Theme theme = context.getTheme();
            // Index 0 gives the first text, indices 2 and 3 give the other two, and index 1 holds
            // the title flag, which defaults to false.
            TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.EcgScrollDataView, 0, 0);
            String _heartpulse = typedArray.getString(0);
            String _param = typedArray.getString(2);
            String _signoal = typedArray.getString(3);
            boolean _isTitle = typedArray.getBoolean(1, false);
            // XML values are applied only when the attribute at index 0 is present. Otherwise the
            // other attributes are ignored and the columns stay empty.
            if (_heartpulse != null) {
                this.setData(_heartpulse, _param, _signoal, _isTitle);
            }
            // The TypedArray is released after all reads and must not be used afterwards.
            typedArray.recycle();
        }
    }

    // Kotlin default-argument constructor: bit 2 of mask means attributeSet was left out.
    public EcgScrollDataView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }
}
