/*
 * Forwards the picker's confirmed year, month and day unchanged to the wrapped listener; with a
 * null listener the pick is dropped.
 */
package com.caltetix.biobridge.fan.picker

import cn.qqtheme.framework.picker.DatePicker

/** Hands the date a birthday picker confirmed on to [listener]. */
class BirthdayPickerListener(
    private val listener: DatePicker.OnYearMonthDayPickListener?
) : DatePicker.OnYearMonthDayPickListener {
    override fun onDatePicked(year: String?, month: String?, day: String?) {
        listener?.onDatePicked(year, month, day)
    }
}
