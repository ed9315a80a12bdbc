/*
 * Completion action of the health data request: closes the progress dialog the holder points to
 * after the request completes.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class HealthDataV2ActivityRequestHealthDatasComplete(private val dialog: Ref.ObjectRef<*>) : Action {
    override fun run() {
        // as? ignores an empty holder; an exception from dismiss is only handed to zhange.
        try {
            (dialog.element as? ProgressDialog)?.dismiss()
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
