/*
 * Writes a date chosen in the birthday wheel back to the birthday field as "year/month/day", the
 * exact layout birthdayClick splits on "/" and parses.
 */
package com.caltetix.biobridge.fan

import cn.qqtheme.framework.picker.DatePicker
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.customview.TableInputView

class BirthdayPickedListener(private val activity: WriteDetailInformationActivity): DatePicker.OnYearMonthDayPickListener {
    override fun onDatePicked(year: String?, month: String?, day: String?) {
        activity.findViewById<TableInputView>(R.id.mBirthdayValueView).setText("$year/$month/$day")
    }
}
