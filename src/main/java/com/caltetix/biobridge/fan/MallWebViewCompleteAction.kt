/*
 * Dismisses the progress dialog held in the shared reference when a stream completes; a null
 * reference is skipped and any dismissal exception is logged, not rethrown.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class MallWebViewCompleteAction(private val dialog: Ref.ObjectRef<ProgressDialog?>) : Action {
    override fun run() {
        try {
            dialog.element?.dismiss()
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
