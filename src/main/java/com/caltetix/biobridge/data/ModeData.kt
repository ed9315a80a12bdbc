/*
 * Process-wide detection mode shared by the screens; it starts at 1.
 */
package com.caltetix.biobridge.data

/** The detection mode the user switched to; 1 lets a band detection start. */
object ModeData {
    var mode: Int = 1
}
