/*
 * Opens a two-option wheel for the sex field and routes the chosen label through
 * OptionPickerListener to SexPickedListener, which writes it into the field.
 */
package com.caltetix.biobridge.fan

import android.view.View
import cn.qqtheme.framework.picker.OptionPicker
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.customview.TableInputView
import com.caltetix.biobridge.fan.picker.OptionPickerListener
import kotlinx.coroutines.CoroutineScope

suspend fun WriteDetailInformationActivity.sexClick(scope: CoroutineScope, sexValueView: View?) {
    // Runs only when isBgEmpty() on the sex field returns false.
    if (!findViewById<TableInputView>(R.id.mSexValueView).isBgEmpty()) {
        val activity = this@sexClick

        val items = arrayOf("男", "女")
        val listener = SexPickedListener(activity)
        val namePicker = OptionPicker(activity, items)
        val wm = activity.windowManager
        val display = wm!!.defaultDisplay
        val lp = namePicker.window.attributes
        // Full display width, applied by assigning the attributes back to the window.
        lp.width = display.width
        namePicker.window.attributes = lp
        namePicker.setOnOptionPickListener(OptionPickerListener(listener))
        namePicker.setAnimationStyle(R.style.Animation_CustomPopup)
        namePicker.show()
    }
}
