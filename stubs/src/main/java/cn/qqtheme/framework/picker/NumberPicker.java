// Stand-in for AndroidPicker (WheelPicker 1.5.x) cn.qqtheme.framework.picker.NumberPicker: one wheel of
// numbers from start to end by step; confirming hands the index and number to the listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NumberPicker extends WheelPicker {

    public abstract static class OnNumberPickListener {
        public abstract void onNumberPicked(int index, Number item);
    }

    private final List<Integer> mNumbers = new ArrayList<>();
    /**
     * This stub has no setter for the selection, and setRange puts it back to 0, so the wheel
     * always opens on the first number; AndroidPicker's NumberPicker lets the caller choose it
     * with setSelectedItem.
     */
    private int mSelectedIndex = 0;
    private OnNumberPickListener mListener;

    public NumberPicker(Activity activity) {
        super(activity);
    }

    public void setRange(int startNumber, int endNumber, int step) {
        mNumbers.clear();
        if (step <= 0) {
            step = 1;
        }
        for (int n = startNumber; n <= endNumber; n += step) {
            mNumbers.add(n);
        }
        mSelectedIndex = 0;
    }

    public void setOnNumberPickListener(OnNumberPickListener listener) {
        mListener = listener;
    }

    @Override
    protected View[] makeWheels() {
        if (mNumbers.isEmpty()) {
            return new View[0];
        }
        String[] shown = new String[mNumbers.size()];
        for (int k = 0; k < shown.length; k++) {
            shown[k] = String.valueOf(mNumbers.get(k));
        }
        android.widget.NumberPicker wheel = newWheel();
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
        wheel.setValue(mSelectedIndex);
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> mSelectedIndex = newVal);
        return new View[]{wheel};
    }

    @Override
    protected void onSubmit() {
        if (mListener != null && mSelectedIndex < mNumbers.size()) {
            mListener.onNumberPicked(mSelectedIndex, mNumbers.get(mSelectedIndex));
        }
    }
}
