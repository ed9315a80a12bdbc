// Stand-in for AndroidPicker (WheelPicker 1.5.x) cn.qqtheme.framework.picker.DatePicker: year, month and
// day wheels kept inside a date range; confirming hands "yyyy", "MM", "dd" to the listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * This stub builds the year, month and day wheels from the platform android.widget.NumberPicker
 * (newWheel), unlike AndroidPicker, which draws its own WheelView widgets, so the wheels look and
 * scroll differently from the library's.
 */
public class DatePicker extends WheelPicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    /** dates as {year, month 1-12, day} */
    private int[] mStart;
    private int[] mEnd;
    private int[] mSelected;
    private boolean mResetWhileWheel = true;
    private OnYearMonthDayPickListener mListener;
    private NumberPicker mYearWheel, mMonthWheel, mDayWheel;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        mStart = new int[]{year - 100, 1, 1};
        mEnd = new int[]{year + 10, 12, 31};
        mSelected = new int[]{year, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)};
    }

    public void setRangeStart(int year, int month, int day) {
        mStart = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        mEnd = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        mSelected = new int[]{year, month, day};
    }

    /** When true, turning the year (month) wheel moves month and day (day) back to the first one. */
    public void setResetWhileWheel(boolean reset) {
        mResetWhileWheel = reset;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        mListener = listener;
    }

    private static int compare(int[] a, int[] b) {
        for (int k = 0; k < 3; k++) {
            if (a[k] != b[k]) {
                return Integer.compare(a[k], b[k]);
            }
        }
        return 0;
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int firstMonth(int year) {
        return year == mStart[0] ? mStart[1] : 1;
    }

    private int lastMonth(int year) {
        return year == mEnd[0] ? mEnd[1] : 12;
    }

    private int firstDay(int year, int month) {
        return year == mStart[0] && month == mStart[1] ? mStart[2] : 1;
    }

    private int lastDay(int year, int month) {
        int days = daysInMonth(year, month);
        return year == mEnd[0] && month == mEnd[1] ? Math.min(mEnd[2], days) : days;
    }

    private static void setRange(NumberPicker wheel, int min, int max, int value) {
        wheel.setMinValue(Math.min(min, max));
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(max, value)));
    }

    /** Re-fits month and day to the year and month on the wheels. */
    private void refit(boolean yearChanged) {
        int year = mYearWheel.getValue();
        int month = mMonthWheel.getValue();
        if (yearChanged && mResetWhileWheel) {
            month = firstMonth(year);
        }
        setRange(mMonthWheel, firstMonth(year), lastMonth(year), month);
        month = mMonthWheel.getValue();
        int day = mResetWhileWheel ? firstDay(year, month) : mDayWheel.getValue();
        setRange(mDayWheel, firstDay(year, month), lastDay(year, month), day);
    }

    @Override
    protected View[] makeWheels() {
        if (compare(mStart, mEnd) > 0) {
            int[] swap = mStart;
            mStart = mEnd;
            mEnd = swap;
        }
        int[] selected = compare(mSelected, mStart) < 0 ? mStart : compare(mSelected, mEnd) > 0 ? mEnd : mSelected;
        NumberPicker.Formatter twoDigits = value -> String.format(Locale.US, "%02d", value);
        mYearWheel = newWheel();
        mMonthWheel = newWheel();
        mMonthWheel.setFormatter(twoDigits);
        mDayWheel = newWheel();
        mDayWheel.setFormatter(twoDigits);
        setRange(mYearWheel, mStart[0], mEnd[0], selected[0]);
        setRange(mMonthWheel, firstMonth(selected[0]), lastMonth(selected[0]), selected[1]);
        setRange(mDayWheel, firstDay(selected[0], selected[1]), lastDay(selected[0], selected[1]), selected[2]);
        mYearWheel.setOnValueChangedListener((picker, oldVal, newVal) -> refit(true));
        mMonthWheel.setOnValueChangedListener((picker, oldVal, newVal) -> refit(false));
        return new View[]{mYearWheel, mMonthWheel, mDayWheel};
    }

    @Override
    protected void onSubmit() {
        mSelected = new int[]{mYearWheel.getValue(), mMonthWheel.getValue(), mDayWheel.getValue()};
        if (mListener != null) {
            mListener.onDatePicked(String.valueOf(mSelected[0]),
                    String.format(Locale.US, "%02d", mSelected[1]),
                    String.format(Locale.US, "%02d", mSelected[2]));
        }
    }
}
