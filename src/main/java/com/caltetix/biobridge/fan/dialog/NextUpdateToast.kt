/*
 * Shows a short toast using the dialog's ctx; the Context argument passed to invoke is ignored.
 */
package com.caltetix.biobridge.fan.dialog

import android.content.Context
import android.widget.Toast

class NextUpdateToast(private val outer: UpdateHandler) : ((Context) -> Unit) {
    override fun invoke(context: Context) {
        Toast.makeText(outer.dialog.ctx, "已选择下次更新", Toast.LENGTH_SHORT).show()
    }
}
