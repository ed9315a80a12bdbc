/*
 * Closes the dialog on any button press, whichever button was tapped.
 */
package com.caltetix.biobridge.fan.analysis

import android.content.DialogInterface

object ForecastTipClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
