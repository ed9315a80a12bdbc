// Stand-in for AndroidPicker (WheelPicker 1.5.x) cn.qqtheme.framework.picker.OptionPicker: one wheel of
// strings; confirming hands the index and text of the choice to the listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

public class OptionPicker extends WheelPicker {

    public abstract static class OnOptionPickListener {
        public abstract void onOptionPicked(int index, String item);
    }

    private final String[] mItems;
    /**
     * No setter changes this, so the wheel always opens on the first item; AndroidPicker's
     * OptionPicker lets the caller choose the start item (setSelectedIndex, setSelectedItem).
     */
    private int mSelectedIndex = 0;
    private OnOptionPickListener mListener;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        mItems = items == null ? new String[0] : items;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        mListener = listener;
    }

    @Override
    protected View[] makeWheels() {
        if (mItems.length == 0) {
            return new View[0];
        }
        String[] shown = new String[mItems.length];
        for (int k = 0; k < mItems.length; k++) {
            shown[k] = mItems[k] == null ? "" : mItems[k];
        }
        NumberPicker wheel = newWheel();
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
        wheel.setValue(Math.min(mSelectedIndex, shown.length - 1));
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> mSelectedIndex = newVal);
        return new View[]{wheel};
    }

    @Override
    protected void onSubmit() {
        if (mListener != null && mSelectedIndex < mItems.length) {
            mListener.onOptionPicked(mSelectedIndex, mItems[mSelectedIndex]);
        }
    }
}
