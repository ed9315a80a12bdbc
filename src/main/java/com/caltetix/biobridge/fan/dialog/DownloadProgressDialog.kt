/*
 * Wraps a dialog layout with a message, a progress bar and one button. max and progress forward
 * straight to the ProgressBar, so its own limits apply.
 */
package com.caltetix.biobridge.fan.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import android.widget.TextView
import com.caltetix.biobridge.R

/**
 * Progress of a file download: a message, a bar of [progress] out of [max] (both may be set from
 * the downloading thread) and one button (cancel) that runs the confirm listener and closes it.
 */
class DownloadProgressDialog(context: Activity) : Dialog(context, R.style.CustomDialog) {

    private val mMessageView: TextView
    private val mProgressBar: ProgressBar
    private val mConfirmView: TextView

    init {
        setContentView(R.layout.dialog_download_progress)
        mMessageView = findViewById(R.id.mDownloadProgressMessageView)
        mProgressBar = findViewById(R.id.mDownloadProgressBar)
        mConfirmView = findViewById(R.id.mDownloadProgressConfirmView)
        // Outside touches are ignored, so only the button, the back key or code closes it.
        setCanceledOnTouchOutside(false)
        // Until setOnConfirmListener is called, the button only closes the dialog.
        mConfirmView.setOnClickListener { dismiss() }
    }

    var max: Int
        get() = mProgressBar.max
        set(value) {
            mProgressBar.max = value
        }

    var progress: Int
        get() = mProgressBar.progress
        set(value) {
            mProgressBar.progress = value
        }

    fun setMessage(message: String) {
        mMessageView.text = message
    }

    fun setConfirmButtonText(text: String) {
        mConfirmView.text = text
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        // Replaces the default handler: the listener runs first and then the dialog closes, so the
        // listener still sees it showing.
        mConfirmView.setOnClickListener {
            listener()
            dismiss()
        }
    }
}
