/*
 * A text view styled as a form field whose framed, editable look and read-only state hang on one
 * flag, bgStatus, changed only through setBgStatus. The text getter is narrowed to a non-null
 * String, so callers can test emptiness directly.
 */
package com.caltetix.biobridge.fan.customview

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import com.caltetix.biobridge.R
import fan.zhang.system.func.dp2px

/**
 * One field of the registration forms (country, birthday, sex, height, weight...): it shows the
 * value picked for it as plain text, and a tap on it opens the picker. In its editable state it
 * has a framed background; setBgStatus(false) takes the frame away for read-only or confirm mode
 * (then isBgEmpty is true and the screens ignore taps on it). canChangeValue marks the fields that
 * a screen may switch between the two states.
 */
class TableInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatTextView(context, attrs) {

    var canChangeValue = true
    /**
     * Starts true and is set again by setBgStatus in init, so every field begins framed and
     * editable.
     */
    private var bgStatus = true

    init {
        gravity = Gravity.CENTER_VERTICAL
        // 12dp of padding on each side, converted to pixels for this context's density; none at
        // top or bottom.
        setPadding(context.dp2px(12f), 0, context.dp2px(12f), 0)
        setBgStatus(true)
    }

    /** The value shown ("" when none was picked). */
    override fun getText(): String = super.getText()?.toString() ?: ""

    /** true: editable, framed background; false: read-only, no background. */
    fun setBgStatus(status: Boolean) {
        bgStatus = status
        // false removes the background entirely instead of swapping in a plain one.
        if (status) setBackgroundResource(R.drawable.bg_table_input) else background = null
    }

    /** The screens read this both as a call and as a property. */
    fun isBgEmpty(): Boolean = !bgStatus

    val isBgEmpty: Boolean
        /**
         * Renamed for the JVM because its default getter would clash with the signature of the
         * isBgEmpty() function.
         */
        @JvmName("getBgEmptyState") get() = isBgEmpty()

    /** No value picked yet. */
    val isEmpty: Boolean
        get() = text.isEmpty()
}
