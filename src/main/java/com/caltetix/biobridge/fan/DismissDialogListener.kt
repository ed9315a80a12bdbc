/*
 * Closes whichever dialog raised the click, ignoring the button id passed in.
 */
package com.caltetix.biobridge.fan

import android.content.DialogInterface

// 定义一个通用的DialogInterface.OnClickListener，用于关闭对话框
object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }
}
