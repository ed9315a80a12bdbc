/*
 * A no-argument callback object whose each invocation just calls onAuthFailed.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.rx.onAuthFailed

object AuthFailedCallback : () -> Unit {
    override fun invoke() {
        onAuthFailed()
    }
}
