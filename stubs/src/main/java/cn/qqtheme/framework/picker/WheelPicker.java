// Stand-in for AndroidPicker (WheelPicker 1.5.x) cn.qqtheme.framework.picker.WheelPicker and the popup
// it sits on: a dialog at the bottom of the screen with a cancel/confirm bar above one or more wheels
// (platform NumberPickers).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.qqtheme.framework.util.ConvertUtils;

public abstract class WheelPicker {

    protected final Activity activity;
    private final Dialog mDialog;
    private int mTopPadding = 0;
    private boolean mUseWeight = true;
    /** sp, 0 = the wheel's own size */
    private int mTextSize = 0;

    public WheelPicker(Activity activity) {
        this.activity = activity;
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.white);
        }
    }

    public Window getWindow() {
        return mDialog.getWindow();
    }

    public void setAnimationStyle(int animRes) {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(animRes);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    /** Space in pixels above the wheels. */
    public void setTopPadding(int px) {
        mTopPadding = px;
    }

    /** With weight the wheels share the width equally; without, each is as wide as it needs. */
    public void setUseWeight(boolean useWeight) {
        mUseWeight = useWeight;
    }

    /** Text size of the wheel items, sp. */
    public void setTextSize(int sp) {
        mTextSize = sp;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /** A wheel of whole numbers, styled by the picker's settings. */
    protected NumberPicker newWheel() {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        // Below API 29 the platform wheel has no setTextSize, so the size set through setTextSize
        // is ignored there, while AndroidPicker's own wheels apply it on every version.
        if (mTextSize > 0 && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize,
                    activity.getResources().getDisplayMetrics()));
        }
        return wheel;
    }

    /** The wheels, side by side. */
    protected abstract View[] makeWheels();

    /** Hands the picked value to the listener. */
    protected abstract void onSubmit();

    private TextView barButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        int pad = ConvertUtils.toPx(activity, 12f);
        button.setPadding(pad, pad, pad, pad);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        button.setTextColor(Color.rgb(0x33, 0xB5, 0xE5));
        button.setOnClickListener(listener);
        return button;
    }

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
        bar.addView(barButton("取消", v -> dismiss()));
        View spacer = new View(activity);
        bar.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(barButton("确定", v -> {
            dismiss();
            onSubmit();
        }));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(0, mTopPadding, 0, 0);
        for (View wheel : makeWheels()) {
            LinearLayout.LayoutParams lp = mUseWeight
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wheels.addView(wheel, lp);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setContentView(root);
        mDialog.show();
    }
}
