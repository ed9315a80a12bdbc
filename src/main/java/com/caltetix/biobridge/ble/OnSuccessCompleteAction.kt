/*
 * When the Rx stream completes, dismisses the shared progress dialog if one was set; an exception
 * from dismissing goes to zhange instead of propagating.
 */
package com.caltetix.biobridge.ble

import android.app.ProgressDialog
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class OnSuccessCompleteAction(val dialog: Ref.ObjectRef<ProgressDialog?>) : Action {
    @Throws(Exception::class)
    override fun run() {
        try {
            dialog.element?.dismiss()
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
