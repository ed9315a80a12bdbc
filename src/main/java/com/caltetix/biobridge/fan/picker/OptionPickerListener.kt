/*
 * Forwards the confirmed option's index and text unchanged to the wrapped listener; with a null
 * listener the pick is dropped.
 */
package com.caltetix.biobridge.fan.picker

import cn.qqtheme.framework.picker.OptionPicker

/** Hands the option a picker confirmed on to [listener]. */
class OptionPickerListener(
    private val listener: OptionPicker.OnOptionPickListener?
) : OptionPicker.OnOptionPickListener() {
    override fun onOptionPicked(index: Int, item: String?) {
        listener?.onOptionPicked(index, item)
    }
}
