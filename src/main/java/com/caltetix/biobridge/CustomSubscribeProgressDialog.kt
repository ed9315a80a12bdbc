/*
 * Subscribe-time hook that opens a progress dialog and stores it in a shared reference so a later
 * handler can dismiss it.
 */
package com.caltetix.biobridge

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * The subscribe step of [customSubscribe] as a class: with a non-empty [msg] and an Activity it
 * shows a progress dialog on the UI thread and keeps it in [dialog], so the later handlers can
 * dismiss it.
 */
class CustomSubscribeProgressDialog(
    private val msg: String,
    private val context: Context,
    private val dialog: Ref.ObjectRef<in ProgressDialog>
) : Consumer<Disposable> {

    override fun accept(t: Disposable) {
        try {
            if (msg.isNotEmpty() && context is Activity) {
                // accept may run off the main thread; in ReplayDetectionActivity it sits above
                // subscribeOn(Schedulers.io()). The dialog is therefore made on the UI thread, and
                // dialog.element is set only once this posted block runs.
                context.runOnUiThread {
                    dialog.element = context.showProgressDialog(msg)
                }
            }
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
