/*
 * Draws a 42-high title bar: a centred title spanning the full 375 width and a 24-square back icon
 * placed over its left side. Taps on the icon are forwarded to onChangeListener, if one is set.
 */
package com.caltetix.biobridge.codeviews;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.caltetix.biobridge.R;
import com.caltetix.biobridge.zebra.WPLayout;
import com.caltetix.biobridge.zebra.ZFrameLayout;
import com.caltetix.biobridge.zebra.ZImage;
import com.caltetix.biobridge.zebra.ZTextView;

public class TopBar extends ZFrameLayout {
    public ZImage back;
    public ZTextView title;
    public TopBar(Context context, FrameLayout wparent) {
        super(context, wparent);
        wpLayout = new WPLayout(0 , 0).reSize(375, 42).reMargeTitle(0, 0, 0, 0);
        title = new ZTextView(context, this, wpLayout);
        // The title reads "title" until changeTitle or changeTitleRes is called.
        title.textGravity(Gravity.CENTER).text("title").colorRes(R.color.white).textSize(R.dimen.text_large);
        back = new ZImage(context, this, new WPLayout(0 , 0).reSize(24, 24).reMargeTitle(15, 10, 0 , 0));
        back.load(R.drawable.liveness_ic_icon_md_arrow_back_white).canClick();
        back.setOnChangeListener(new ZImage.OnChangeListener() {
            @Override
            public void onClick() {
                // Without a listener, tapping the back icon does nothing.
                if(onChangeListener != null)onChangeListener.onBack();
            }
        });
    }
    /**
     * Takes literal text, while changeTitleRes takes a string resource id.
     */
    public void changeTitle(String name){
        title.text(name);
    }
    public void changeTitleRes(int textId){
        title.textRes(textId);
    }

    public OnChangeListener onChangeListener;
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
    public interface OnChangeListener{
        void onBack();
    }
}
