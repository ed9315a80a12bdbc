/*
 * Completion handler for registration that dismisses the ProgressDialog held in a shared
 * ObjectRef, skipping a null ref and logging failures.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class RegisterUserCompleteAction(private val dialog: Ref.ObjectRef<*>) :
    Action {

    override fun run() {
        try {
            dialog.element?.run {
                (this as ProgressDialog).dismiss()
            }
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
