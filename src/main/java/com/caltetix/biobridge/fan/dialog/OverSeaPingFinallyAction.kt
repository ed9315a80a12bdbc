/*
 * Dismisses the ProgressDialog held in the shared Ref; a null element skips the call and any
 * exception is only logged.
 */
package com.caltetix.biobridge.fan.dialog

import android.app.ProgressDialog
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class OverSeaPingFinallyAction (private val dialog: Ref.ObjectRef<*>) : Action {
    override fun run() {
        try {
            (dialog.element as ProgressDialog?)?.dismiss()
        } catch (ex: Exception) {
            zhange(ex.message)
        }
    }
}
