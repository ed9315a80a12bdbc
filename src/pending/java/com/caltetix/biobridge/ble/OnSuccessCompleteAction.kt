package com.caltetix.biobridge.ble

import android.app.ProgressDialog
import com.caltetix.biobridge.zhange
import g.a.x0.a_2
import kotlin.jvm.internal.Ref

/**
 * Completion handler that closes the shared loading dialog; a null holder is skipped.
 */
class OnSuccessCompleteAction(val dialog: Ref.ObjectRef<ProgressDialog?>) : a_2 {
    @Throws(Exception::class)
    override fun run() {
        try {
            dialog.element?.dismiss()
        } catch (e: Exception) {
            e.message.zhange()
        }
    }
}
