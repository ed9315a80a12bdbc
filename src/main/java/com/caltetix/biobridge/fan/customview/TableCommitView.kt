/*
 * Keeps the commit label and the mIsConfirmCommit flag in step through one method, so neither is
 * changed without the other.
 */
package com.caltetix.biobridge.fan.customview

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import com.caltetix.biobridge.R

/**
 * The commit button under a registration form. A first tap on it switches the form to confirm
 * mode (changeCommitStatus(true): the label asks to confirm and mIsConfirmCommit is set); a tap in
 * confirm mode submits. changeCommitStatus(false) goes back to editing.
 */
class TableCommitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatTextView(context, attrs) {

    var mIsConfirmCommit = false

    init {
        gravity = Gravity.CENTER
        setTextColor(resources.getColor(R.color.white))
        setBackgroundResource(R.drawable.selector_blue_btn_full_radius)
        // Runs in init, so a new button starts in editing mode with its label set before it is
        // first drawn.
        changeCommitStatus(false)
    }

    fun changeCommitStatus(isConfirm: Boolean) {
        mIsConfirmCommit = isConfirm
        // Both labels are fixed strings; only isConfirm chooses between them.
        text = if (isConfirm) "确认提交" else "提交"
    }
}
