/*
 * A dialog button listener whose click only dismisses the dialog it belongs to.
 */
package com.caltetix.biobridge.fan

import android.content.DialogInterface

object DetectableDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }
}
