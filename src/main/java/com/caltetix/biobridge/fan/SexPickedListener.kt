/*
 * Copies the picked option label into the sex field; a null item becomes the text "null" through
 * Kotlin's toString.
 */
package com.caltetix.biobridge.fan

import cn.qqtheme.framework.picker.OptionPicker
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.customview.TableInputView

class SexPickedListener(private val activity: WriteDetailInformationActivity): OptionPicker.OnOptionPickListener() {
    override fun onOptionPicked(index: Int, item: String?) {
        activity.findViewById<TableInputView>(R.id.mSexValueView).setText(item.toString())
    }
}
