/*
 * A no-argument callback object whose invocation does nothing.
 */
package com.caltetix.biobridge.fan

object NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
