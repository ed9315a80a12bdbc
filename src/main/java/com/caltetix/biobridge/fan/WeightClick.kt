/*
 * Opens the weight ruler dialog for the weight field, starting from its current value, and lets
 * WeightPickedListener write the chosen value back.
 */
package com.caltetix.biobridge.fan

import android.view.View
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.customview.TableInputView
import com.caltetix.biobridge.fan.picker.showWeightRulerDialog
import com.caltetix.biobridge.isNotEmpty
import kotlinx.coroutines.CoroutineScope

suspend fun WriteDetailInformationActivity.weightClick(scope: CoroutineScope, weightValueView: View?) {
    if (!findViewById<TableInputView>(R.id.mWeightValueView).isBgEmpty()) {
        val currentWeight = findViewById<TableInputView>(R.id.mWeightValueView).text
        // Non-empty text is read with toFloat, so it may carry decimals; empty text starts the
        // ruler at 50.
        val weight: Float = if (currentWeight.isNotEmpty()) currentWeight.toFloat() else 50F

        showWeightRulerDialog(weight, WeightPickedListener(this))
    }
}
