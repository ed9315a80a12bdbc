/*
 * A callback that calls matchFace on the handler's activity with the handler's base64str.
 */
package com.caltetix.biobridge.fan

class RetryMatchFaceCallback(
    private val handler: EventBusSuccessHandler
) : () -> Unit {
    override fun invoke() {
        handler.activity.matchFace(handler.base64str)
    }
}
