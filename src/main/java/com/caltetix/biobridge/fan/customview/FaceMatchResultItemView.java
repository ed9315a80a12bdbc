/*
 * Renders one face-match group as a vertical card, with a title bar above a three-column image
 * grid. The constructor builds both children, the card background and a 10 dp top margin. setData
 * then fills them from a FaceData: its text becomes the title, its image list becomes the grid
 * items, and the group's position picks the bar color. setData must run after construction and can
 * be called again for another group, because each call installs a fresh adapter.
 */
package com.caltetix.biobridge.fan.customview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.biobridge.R;
import com.caltetix.biobridge.data.FaceData;
import com.caltetix.biobridge.data.ImgData;

import fan.zhang.system.func.ContextFuncKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import me.drakeet.multitype.MultiTypeAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;

/**
 * Card with a title bar and a three-column grid of face match images.
 */
public final class FaceMatchResultItemView extends LinearLayout {

    // title bar backgrounds cycle through three groups
    private final int getBarColorByIndex(int index) {
        // Index 4 gives 4 % 3 = 1 and the second background. A negative index gives a negative
        // remainder in Java and falls through to the third background.
        int barColor;
        switch (index % 3) {
            case 0:
                barColor = R.drawable.bg_face_match_result_group1;
                break;
            case 1:
                barColor = R.drawable.bg_face_match_result_group2;
                break;
            default:
                barColor = R.drawable.bg_face_match_result_group3;
        }

        return barColor;
    }

    public final void setData(@NotNull FaceData faceData, int index) {
        // Each call builds a new adapter and grid manager, so earlier items are dropped. ImgData
        // items are bound by FaceDataBinder and laid out three per row.
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(ImgData.class, new FaceDataBinder());
        this.mRecyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 3));
        this.mRecyclerView.setAdapter(adapter);
        adapter.setItems(faceData.getImgs());
        adapter.notifyDataSetChanged();
        this.mTitleTextView.setText(faceData.getText());
        this.mTitleTextView.setBackgroundResource(this.getBarColorByIndex(index));
        this.mTitleTextView.setLineSpacing(1.0F, 1.2F);
    }

    /**
     * Both children are created once in the constructor and reused by every setData call.
     */
    public final TextView mTitleTextView;
    public final RecyclerView mRecyclerView;

    public FaceMatchResultItemView(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        TextView titleTextView = new TextView(context);
        titleTextView.setPadding(ContextFuncKt.dp2px(context, 10.0F), ContextFuncKt.dp2px(context, 10.0F), ContextFuncKt.dp2px(context, 10.0F), ContextFuncKt.dp2px(context, 10.0F));
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        CustomViewPropertiesKt.setTextColorResource(titleTextView, R.color.black_);
        titleTextView.setTextSize(0, ContextFuncKt.getDimensPx(context, R.dimen.text_very_large));
        titleTextView.setLayoutParams(new LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent()));
        this.mTitleTextView = titleTextView;
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent()));
        CustomViewPropertiesKt.setHorizontalPadding(recyclerView, ContextFuncKt.dp2px(context, 10.0F));
        CustomViewPropertiesKt.setVerticalPadding(recyclerView, ContextFuncKt.dp2px(context, 3.0F));
        // Nested scrolling is turned off so the grid does not scroll on its own when the card sits
        // inside a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        this.mRecyclerView = recyclerView;
        this.addView(this.mTitleTextView);
        this.addView(this.mRecyclerView);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundResource(R.drawable.bg_version_update_dialog);
        // The card sets its own layout params with a 10 dp top margin to space consecutive cards.
        // A parent that adds it with other params replaces these.
        LayoutParams lp = new LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent());
        lp.topMargin = ContextFuncKt.dp2px(context, 10.0F);
        this.setLayoutParams(lp);
    }

    // Kotlin default-argument constructor: bit 2 of mask means attributeSet was left out.
    public FaceMatchResultItemView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }
}
