/*
 * Serves as the (String) -> Unit callback for the weight ruler, copying its string unchanged into
 * the weight field.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.customview.TableInputView

class WeightPickedListener(private val activity: WriteDetailInformationActivity): (String) -> Unit {
    override fun invoke(weight: String) {
        activity.findViewById<TableInputView>(R.id.mWeightValueView).setText(weight)
    }
}
