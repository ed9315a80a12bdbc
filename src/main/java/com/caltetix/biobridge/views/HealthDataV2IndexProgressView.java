/*
 * Shows a progress value as centred two-part text: the number in bold, then a smaller caption
 * picked by the int_ mode. The caption is built only inside setProgress, so a mode change made
 * with setInt takes effect on the next setProgress call.
 */
package com.caltetix.biobridge.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;

import com.altetor.widget.ProgressView;

import fan.zhang.system.func.ContextFuncKt;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.anko.Sdk25PropertiesKt;

public final class HealthDataV2IndexProgressView extends ProgressView {
    public HealthDataV2IndexProgressView(@NotNull Context context, @NotNull AttributeSet attributeSet) {
        super(context, attributeSet);
        getMProgressPaint().setTextAlign(Paint.Align.CENTER);
        getMProgressPaint().setTextSize(ContextFuncKt.dp2px(context, 18F));
    }

    public int int_ = 1;

    public final int getInt() {
        return this.int_;
    }

    public final void setInt(int int_) {
        this.int_ = int_;
    }

    @Override
    public void setProgress(double progress) {
        super.setProgress(progress);
        String text;
        // Modes 1–5 each pick a caption, and any other value falls back to the mode 1 caption;
        // mode 2 with zero progress shows a no-data caption instead.
        switch(this.int_) {
            case 1:
                text = progress + "\n健康指数";
                break;
            case 2:
                if (progress == (double)0.0F) {
                    text = progress + "\n尚无数据"; // no data
                } else {
                    text = progress + "\n综合\n养生指数";
                }
                break;
            case 3:
                text = progress + "\n睡眠指数";
                break;
            case 4:
                text = progress + "\n运动指数";
                break;
            case 5:
                text = progress + "\n空气品质指数";
                break;
            default:
                text = progress + "\n健康指数";
        }

        SpannableString spannableString = new SpannableString(text);
        StyleSpan span = new StyleSpan(Typeface.BOLD);

        // Everything from the first newline onward gets 15 dp, so for progress 85.0 only "85.0"
        // keeps the default size.
        spannableString.setSpan(new AbsoluteSizeSpan(ContextFuncKt.dp2px(getContext(), 15F)),
                StringsKt.indexOf((CharSequence)text, "\n", 0, false),
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Bold covers only the number before the newline.
        spannableString.setSpan(span,
                0,
                StringsKt.indexOf((CharSequence)text, "\n", 0, false),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text colour follows the progress paint, so the label matches the drawn progress.
        Sdk25PropertiesKt.setTextColor(this, getMProgressPaint().getColor());

        setGravity(Gravity.CENTER);
        setText(spannableString);
    }
}
