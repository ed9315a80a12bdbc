/*
 * An RxJava completion action that dismisses the progress dialog held in a shared reference, if
 * one is set.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class MatchFaceDismissAction(
    private val dialog: Ref.ObjectRef<ProgressDialog?>
) : Action {
    override fun run() {
        // An exception from dismiss is caught and its message passed to zhange instead of
        // propagating.
        try {
            dialog.element?.dismiss()
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
