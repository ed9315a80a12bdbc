/*
 * Activity helpers that open picker dialogs: a full-width birthday picker limited to 15 to 100
 * years before today, height and weight rulers each on a new RulerDialog, and a full-width string
 * option picker, each passing the pick to the caller.
 */
package com.caltetix.biobridge.fan.picker

import android.app.Activity
import cn.qqtheme.framework.picker.DatePicker
import cn.qqtheme.framework.picker.OptionPicker
import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.util.ConvertUtils
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.dialog.RulerDialog
import java.util.Calendar

inline fun Activity.showBirthdayPicker(
    year: Int = 1970, month: Int = 1, day: Int = 1,
    onDatePickerListener: DatePicker.OnYearMonthDayPickListener
) {
    val picker = DatePicker(this)
    val display = windowManager.defaultDisplay
    val attributes = picker.window.attributes
    attributes.width = display.width
    picker.window.attributes = attributes
    picker.setCanceledOnTouchOutside(true)
    picker.setUseWeight(true)
    picker.useCustomAnim()
    picker.setTopPadding(ConvertUtils.toPx(this, 10f))

    val instance = Calendar.getInstance()
    val temp = instance.get(Calendar.YEAR)
    // Calendar.MONTH counts from 0, so adding 1 gives the 1–12 month the picker ranges use.
    val temm = instance.get(Calendar.MONTH)+1
    val temd = instance.get(Calendar.DAY_OF_MONTH)
    //设置日期选择的范围
    picker.setRangeEnd(temp - 15, temm, temd)
    // If today is year Y, month 6, day 15, selectable dates run from Y-100/6/15 to Y-15/6/15.
    picker.setRangeStart(temp - 100, temm, temd)
    //设置默认选中的日期
    if (year == 1970) {
        // A year of 1970, the default, means no given date and preselects today's month and day 40
        // years back; any other year selects the passed date.
        picker.setSelectedItem(temp - 40, temm, temd)
    } else {
        picker.setSelectedItem(year, month, day)
    }
    picker.setResetWhileWheel(false)
    picker.setOnDatePickListener(DatePicker.OnYearMonthDayPickListener { y, m, d ->
        onDatePickerListener?.onDatePicked(y, m, d)
    })
    picker.show()
}

fun Activity.showHeightRulerDialog(
    currentValue: Int,
    onConfirm: (String) -> Unit
) {
    val h = RulerDialog(this)
    h.showHeightRuler(currentValue, onConfirm)
}

fun Activity.showWeightRulerDialog(
    currentValue: Float, onConfirm: (String) -> Unit
) {
    val h = RulerDialog(this)
    h.showWeightRuler(currentValue, onConfirm)
}

inline fun Activity.showOptionPicker(
    values: Array<String>?,
    listener: OptionPicker.OnOptionPickListener
) {
    val picker = OptionPicker(
        this, values
    )
    val display = windowManager.defaultDisplay
    val attributes = picker.window.attributes
    attributes.width = display.width
    picker.window.attributes = attributes
    picker.setOnOptionPickListener(object : OptionPicker.OnOptionPickListener() {
        override fun onOptionPicked(index: Int, item: String?) {
            // Passes the chosen index and item straight on to the caller's listener.
            listener?.onOptionPicked(index, item)
        }
    })
    picker.useCustomAnim()
    picker.show()
}

/**
 * Declared on WheelPicker, the common base, so the date and option pickers above share one popup
 * animation style.
 */
inline fun WheelPicker.useCustomAnim() {
    this.setAnimationStyle(R.style.Animation_CustomPopup)
}
