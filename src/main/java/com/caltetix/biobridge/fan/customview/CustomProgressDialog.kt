/*
 * Wraps ProgressDialog with the app's defaults and a one-time switch from spinner to bar.
 */
package com.caltetix.biobridge.fan.customview

import android.app.ProgressDialog
import android.content.Context

/**
 * The app's waiting dialog: a spinner with [msg] (none when empty), which a touch outside does
 * not close. A progress set before it is first shown makes it a 0-100 progress bar instead.
 */
class CustomProgressDialog(context: Context, msg: String = "") : ProgressDialog(context) {
    /**
     * Set in onStart, which follows the dialog's creation. ProgressDialog builds its layout from
     * the style at creation, so the style is only switched before that.
     */
    private var created = false

    init {
        isIndeterminate = true
        setProgressStyle(ProgressDialog.STYLE_SPINNER)
        if (msg.isNotEmpty()) setMessage(msg)
        setCanceledOnTouchOutside(false)
    }

    override fun onStart() {
        created = true
        super.onStart()
    }

    override fun setProgress(value: Int) {
        // Switches only once: afterwards isIndeterminate is false, so later calls just pass the
        // value on, for example 40 out of a max of 100.
        if (!created && isIndeterminate) {
            isIndeterminate = false
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            max = 100
        }
        super.setProgress(value)
    }
}
