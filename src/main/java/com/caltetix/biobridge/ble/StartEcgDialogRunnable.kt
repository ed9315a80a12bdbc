/*
 * Runs in two timed steps: the stop view is hidden and the startup dialog shown at once, and the
 * close-and-show step is posted on the stop view's queue to run START_DELAY milliseconds later.
 */
package com.caltetix.biobridge.ble

import android.view.View
import android.widget.TextView
import com.caltetix.biobridge.fan.customview.CustomProgressDialog

/**
 * Start of a band detection, run on the UI thread: hides the stop button, shows the startup
 * dialog (startEcgDialogFunc) while the band starts measuring, then after START_DELAY closes it
 * and brings the detection views in (showEcgViewUI, whose end starts the progress ticks).
 */
class StartEcgDialogRunnable(
    private val activity: BleDetectionActivity,
    private val stop: TextView,
    private val startEcgDialogFunc: () -> Unit,
    private val dialog: CustomProgressDialog
) : Runnable {

    override fun run() {
        stop.visibility = View.INVISIBLE
        startEcgDialogFunc()
        stop.postDelayed({
            // The dialog or the activity may have closed during the delay, so each step checks
            // first and is skipped if it no longer applies.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            if (!activity.isFinishing) {
                activity.showEcgViewUI()
            }
        }, START_DELAY)
    }

    companion object {
        /** How long the startup dialog shows, in milliseconds. */
        const val START_DELAY = 3000L
    }
}
