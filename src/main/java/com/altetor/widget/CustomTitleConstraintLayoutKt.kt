@file:JvmName("CustomTitleConstraintLayoutKt")

package com.altetor.widget

import android.support.constraint.ConstraintLayout

import fan.zhang.system.func.getStatusBarHeight

// Moves the back and title views below the status bar and grows them by its height
fun CustomTitleConstraintLayout.makeupHeight() {
    // Height grows by the status bar, e.g. 50dp plus a 24dp bar gives 74dp, with the top margin
    // set to the same amount.
    val statusBarHeight = context.getStatusBarHeight()
    if (mBackView != null) {
        val params = mBackView!!.layoutParams as ConstraintLayout.LayoutParams
        params.height += statusBarHeight
        params.topMargin = statusBarHeight
        // Reassigned so the view is laid out again with the new height and margin.
        mBackView!!.layoutParams = params
    }
    if (mTitleTextView != null) {
        val params = mTitleTextView!!.layoutParams as ConstraintLayout.LayoutParams
        params.height += statusBarHeight
        params.topMargin = statusBarHeight
        mTitleTextView!!.layoutParams = params
    }
}
