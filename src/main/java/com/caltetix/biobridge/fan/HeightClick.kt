/*
 * Opens the height ruler dialog for the height field, starting at the field's current value, and
 * lets HeightPickedListener write the chosen value back.
 */
package com.caltetix.biobridge.fan

import android.view.View
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.customview.TableInputView
import com.caltetix.biobridge.fan.picker.showHeightRulerDialog
import com.caltetix.biobridge.isNotEmpty
import kotlinx.coroutines.CoroutineScope

suspend fun WriteDetailInformationActivity.heightClick(scope: CoroutineScope, heightValueView: View?) {
    if (!findViewById<TableInputView>(R.id.mHeightValueView).isBgEmpty()) {
        val currentHeight = findViewById<TableInputView>(R.id.mHeightValueView).text
        // Non-empty text is read with toInt, so it must hold a whole number; empty text starts the
        // ruler at 150.
        val height: Int = if (currentHeight.isNotEmpty()) currentHeight.toInt() else 150

        showHeightRulerDialog(height, HeightPickedListener(this))
    }
}
