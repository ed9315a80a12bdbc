/*
 * Tints its image while pressed by reacting to drawable state changes, so no pressed-state
 * selector drawable is needed.
 */
package com.caltetix.biobridge.fan.customview

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * An image button (back arrows and the like) that darkens its image while it is pressed.
 */
class ColorFilterImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatImageView(context, attrs) {

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Black at alpha 0x66, drawn with SRC_ATOP, darkens only the image's opaque pixels; on
        // release the filter is cleared, so it never sticks.
        if (isPressed) setColorFilter(Color.argb(0x66, 0, 0, 0), PorterDuff.Mode.SRC_ATOP) else clearColorFilter()
    }
}
