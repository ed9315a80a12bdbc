/*
 * Acts as a plain (String) -> Unit callback, copying the ruler's height string unchanged into the
 * height field.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.customview.TableInputView

class HeightPickedListener(private val activity: WriteDetailInformationActivity): (String) -> Unit {
    override fun invoke(height: String) {
        activity.findViewById<TableInputView>(R.id.mHeightValueView).setText(height)
    }
}
