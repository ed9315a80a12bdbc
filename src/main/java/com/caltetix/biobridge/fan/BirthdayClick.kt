/*
 * Opens a date wheel for the birthday field, limited to ages 15 to 100, preselected on the field's
 * current "year/month/day" text or on a date 40 years back. The choice comes back through
 * BirthdayPickedListener, which writes the same slash layout this code parses, so picked dates
 * round-trip.
 */
package com.caltetix.biobridge.fan

import android.view.View
import cn.qqtheme.framework.picker.DatePicker
import cn.qqtheme.framework.util.ConvertUtils
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.customview.TableInputView
import com.caltetix.biobridge.fan.picker.BirthdayPickerListener
import kotlinx.coroutines.CoroutineScope
import java.util.Calendar

suspend fun WriteDetailInformationActivity.birthdayClick(scope: CoroutineScope, birthdayValueView: View?) {
    // Nothing happens unless isBgEmpty() on the birthday field returns false.
    if (!findViewById<TableInputView>(R.id.mBirthdayValueView).isBgEmpty()) {
        var defaultYear = 1970
        var defaultMonth = 1
        var defaultDay = 1

        // Parse the stored "year/month/day"; whatever fails keeps its default
        try {
            val birthday = findViewById<TableInputView>(R.id.mBirthdayValueView).text.split("/")
            if (birthday.size == 3) {
                defaultYear = birthday[0].toInt()
                defaultMonth = birthday[1].toInt()
                defaultDay = birthday[2].toInt()
            }
        } catch (ignored: Exception) {}

        val activity = this@birthdayClick

        val listener = BirthdayPickedListener(activity)
        val birthdayPicker = DatePicker(activity)
        val wm = activity.windowManager
        val display = wm!!.defaultDisplay
        val lp = birthdayPicker.window.attributes
        // Stretch the dialog to the full display width; the changed attributes only take effect
        // once they are assigned back to the window.
        lp.width = display.width
        birthdayPicker.window.attributes = lp
        birthdayPicker.setCanceledOnTouchOutside(true)
        birthdayPicker.setUseWeight(true)
        birthdayPicker.setAnimationStyle(R.style.Animation_CustomPopup)
        // The top padding of 10 is converted to pixels for this screen's density.
        birthdayPicker.setTopPadding(ConvertUtils.toPx(activity, 10.0F))

        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        // Calendar months count from 0, while the picker and the stored text count from 1, hence
        // the +1.
        val month = cal[Calendar.MONTH] + 1
        val day = cal[Calendar.DAY_OF_MONTH]

        // If today is year Y, month M, day D, the selectable dates run from Y-100/M/D to Y-15/M/D.
        birthdayPicker.setRangeEnd(year - 15, month, day)
        birthdayPicker.setRangeStart(year - 100, month, day)
        // No usable birthday yet: preselect the date 40 years ago
        if (defaultYear == 1970) {
            birthdayPicker.setSelectedItem(year - 40, month, day)
        } else {
            birthdayPicker.setSelectedItem(defaultYear, defaultMonth, defaultDay)
        }

        birthdayPicker.setResetWhileWheel(false)
        // The picker reports through BirthdayPickerListener, which wraps the listener created
        // above.
        birthdayPicker.setOnDatePickListener(BirthdayPickerListener(listener))
        birthdayPicker.show()
    }
}
