/*
 * Scales a Bitmap down to 300 px wide, so 1200x900 becomes 300x225; narrower pictures are returned
 * unchanged.
 */
package com.caltetix.biobridge

import android.graphics.Bitmap

/** Scales a picture down to 300 px wide (keeping its proportions) before it is uploaded. */
fun Bitmap.scaleTo300(): Bitmap {
    if (width <= 300) {
        return this
    }
    return Bitmap.createScaledBitmap(this, 300, height * 300 / width, true)
}
