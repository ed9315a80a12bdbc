/*
 * Holds the process-wide screen width and height in pixels, both zero until first measured.
 */
package com.caltetix.biobridge.fan

/** The screen size in pixels, last measured by the scale views. */
object Screen {
    @JvmField
    var mScreenWidth: Int = 0

    @JvmField
    var mScreenHeight: Int = 0
}
