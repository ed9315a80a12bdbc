/*
 * Builds the dialog in its constructor: it sets the layout, finds the five parts, makes both
 * buttons close the dialog by default and then runs the caller's init block, in which each setter
 * makes one part visible and styles it. Click throttling shares one timestamp across the whole
 * dialog.
 */
package com.caltetix.biobridge.fan.dialog

import android.app.Activity
import android.app.Dialog
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.caltetix.biobridge.R

/**
 * A message dialog built with a small DSL:
 * `CustomDialog(activity) { setTitleText { text = "…" }; setOKText { text = "OK"; throttleClick { … } } }.show()`.
 * Only the parts that are set show (title, short text, long content, OK and cancel buttons); each
 * setter gets its TextView to style and to give a click handler. A button with no handler closes
 * the dialog.
 */
class CustomDialog(context: Activity, init: CustomDialog.() -> Unit) : Dialog(context, R.style.CustomDialog) {

    private val mTitleView: TextView
    private val mSimpleView: TextView
    private val mContentView: TextView
    private val mOKView: TextView
    private val mCancelView: TextView
    /**
     * Shared by every throttled view of this dialog, so a tap on OK also blocks a tap on another
     * throttled view within the window.
     */
    private var mLastClickTime = 0L

    init {
        setContentView(R.layout.dialog_custom)
        mTitleView = findViewById(R.id.mCustomDialogTitleView)
        mSimpleView = findViewById(R.id.mCustomDialogSimpleView)
        mContentView = findViewById(R.id.mCustomDialogContentView)
        mOKView = findViewById(R.id.mCustomDialogOKView)
        mCancelView = findViewById(R.id.mCustomDialogCancelView)
        // Default handlers are set before init() runs, so any handler the block sets replaces
        // them.
        mOKView.setOnClickListener { dismiss() }
        mCancelView.setOnClickListener { dismiss() }
        init()
    }

    /**
     * Visibility is set before the block runs, so the block may still hide the part again.
     */
    private fun showPart(view: TextView, block: TextView.() -> Unit) {
        view.visibility = View.VISIBLE
        view.block()
    }

    fun setTitleText(block: TextView.() -> Unit) = showPart(mTitleView, block)

    fun setSimpleText(block: TextView.() -> Unit) = showPart(mSimpleView, block)

    fun setContentText(block: TextView.() -> Unit) = showPart(mContentView, block)

    fun setOKText(block: TextView.() -> Unit) = showPart(mOKView, block)

    fun setCancelText(block: TextView.() -> Unit) = showPart(mCancelView, block)

    /** Runs [block] whenever the dialog goes away, however it is closed. */
    fun setOnFaceDismiss(block: () -> Unit) = setOnDismissListener { block() }

    /** [block] decides whether the back key may close the dialog (false: the key is ignored). */
    fun setOnBackKey(block: () -> Boolean) = setOnKeyListener { _, keyCode, _ ->
        keyCode == KeyEvent.KEYCODE_BACK && !block()
    }

    /** Click handler that ignores a second tap within [THROTTLE_MILLIS] of the last one. */
    fun View.throttleClick(block: () -> Unit) = setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // For example, a tap at 5000 ms passes, one at 5600 ms is dropped (600 < 1000) and one at
        // 6100 ms passes; elapsedRealtime ignores wall-clock changes.
        if (now - mLastClickTime >= THROTTLE_MILLIS) {
            mLastClickTime = now
            block()
        }
    }

    /** The OK button's click handler, throttled. */
    fun throttleClick(block: () -> Unit) = mOKView.throttleClick(block)

    companion object {
        private const val THROTTLE_MILLIS = 1000L
    }
}
