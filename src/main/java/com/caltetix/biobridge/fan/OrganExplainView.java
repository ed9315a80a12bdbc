/*
 * Builds one white row of an organ explanation entirely in code, with a tip icon at the top left,
 * a bold item name to its right, and the item value on a full-width line below. The constructor
 * creates and wires the three children, and setData later fills the two texts. Each child gets an
 * id before its layout params are built, because the constraints refer to siblings by id rather
 * than by reference.
 */
package com.caltetix.biobridge.fan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetix.biobridge.R;

import fan.zhang.system.func.ContextFuncKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.Sdk25PropertiesKt;

public final class OrganExplainView extends ConstraintLayout {

    public OrganExplainView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.organ_explain_tipImage);
        this.mTipImage = imageView;
        // The wrap-content width is replaced by a fixed 14dp on the next line, so only the height
        // still wraps the drawable.
        ConstraintLayout.LayoutParams tipParams = new ConstraintLayout.LayoutParams(CustomLayoutPropertiesKt.getWrapContent(), CustomLayoutPropertiesKt.getWrapContent());
        tipParams.width = ContextFuncKt.dp2px(context, 14.0f);
        // In ConstraintLayout a target of 0 is the parent, so the icon is pinned to the parent's
        // top and, through leftToLeft below, its left edge.
        tipParams.topToTop = 0;
        // Pointing at the name view's id before that view exists still works, because constraints
        // are resolved by id at layout time once all three children have been added.
        tipParams.bottomToBottom = R.id.organ_explain_itemName;
        tipParams.leftToLeft = 0;
        tipParams.leftMargin = ContextFuncKt.dp2px(context, 8.0f);
        tipParams.topMargin = ContextFuncKt.dp2px(context, 12.0f);
        this.mTipImage.setLayoutParams(tipParams);
        this.mTipImage.setImageResource(R.drawable.icon_tips2);
        TextView nameTextView = new TextView(context);
        nameTextView.setId(R.id.organ_explain_itemName);
        // Unit 0 is pixels, so the dimension already read in pixels is not scaled a second time.
        nameTextView.setTextSize(0, ContextFuncKt.getDimensPx(context, R.dimen.text_middle));
        // Style 1 is bold, which sets the name apart from the plain value below it.
        nameTextView.setTypeface(Typeface.defaultFromStyle(1));
        nameTextView.setTextColor(Color.rgb(50, 50, 50));
        ConstraintLayout.LayoutParams nameParams = new ConstraintLayout.LayoutParams(CustomLayoutPropertiesKt.getWrapContent(), CustomLayoutPropertiesKt.getWrapContent());
        nameParams.topToTop = 0;
        nameParams.leftToRight = R.id.organ_explain_tipImage;
        nameParams.leftMargin = ContextFuncKt.dp2px(context, 5.0f);
        nameParams.topMargin = ContextFuncKt.dp2px(context, 12.0f);
        nameTextView.setLayoutParams(nameParams);
        this.mItemNameTextView = nameTextView;
        TextView valueTextView = new TextView(context);
        valueTextView.setId(R.id.organ_explain_itemValue);
        valueTextView.setTextSize(0, ContextFuncKt.getDimensPx(context, R.dimen.text_middle));
        valueTextView.setTextColor(Color.rgb(70, 70, 70));
        // Match-parent width lets a long value wrap across the whole row instead of growing past
        // its margins.
        ConstraintLayout.LayoutParams valueParams = new ConstraintLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent());
        valueParams.leftToLeft = 0;
        // The value sits under the name, not under the icon, so a name that wraps onto several
        // lines pushes the value down.
        valueParams.topToBottom = R.id.organ_explain_itemName;
        valueParams.leftMargin = ContextFuncKt.dp2px(context, 8.0f);
        valueParams.rightMargin = ContextFuncKt.dp2px(context, 5.0f);
        valueTextView.setLayoutParams(valueParams);
        this.mItemValueTextView = valueTextView;
        // -1 is match-parent, so each row spans the full width, and the 1dp bottom margin leaves a
        // thin gap between stacked rows.
        ConstraintLayout.LayoutParams rootParams = new ConstraintLayout.LayoutParams(-1, CustomLayoutPropertiesKt.getWrapContent());
        rootParams.bottomMargin = ContextFuncKt.dp2px(context, 1.0f);
        Sdk25PropertiesKt.setBackgroundResource(this, R.color.white);
        setLayoutParams(rootParams);
        addView(this.mTipImage);
        addView(this.mItemNameTextView);
        addView(this.mItemValueTextView);
    }

    // Default-arguments constructor: bit 2 of the mask makes attributeSet default to null
    public OrganExplainView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }

    /**
     * Replaces both texts on every call, which lets one view be refilled; the icon never changes
     * after construction.
     */
    public final void setData(String itemName, String itemValue) {
        TextView nameView = this.mItemNameTextView;
        nameView.setText(itemName);
        TextView valueView = this.mItemValueTextView;
        valueView.setText(itemValue);
    }

    public TextView mItemNameTextView;
    public TextView mItemValueTextView;

    public ImageView mTipImage;

}
