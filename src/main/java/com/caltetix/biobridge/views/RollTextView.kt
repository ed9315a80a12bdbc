/*
 * setData rebuilds the children from scratch on each call. The old rows are removed first, so the
 * view shows only the latest list, and an empty list leaves it empty.
 */
package com.caltetix.biobridge.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.caltetix.biobridge.ble.AcupointData
import com.caltetix.biobridge.fan.customview.AcupointDescView

/**
 * The acupoint list that rolls past during a band detection: one AcupointDescView row (meridian,
 * acupoint, point) per item, stacked top to bottom. The rolling itself is the ScrollView around
 * it, scrolled by BleDetectionActivity.
 */
class RollTextView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    init {
        orientation = VERTICAL
    }

    fun setData(list: MutableList<AcupointData>) {
        removeAllViews()
        list.forEach {
            // Every row gets false as its fourth setData argument.
            addView(AcupointDescView(context, null).apply { setData(it.jingluo, it.xuewei, it.dianwei, false) })
        }
    }
}
