/*
 * A function object used as the alert's confirm action; invoking it only clears isSend and changes
 * nothing else on the list.
 */
package com.caltetix.biobridge.fan

/**
 * Confirms the "face registered" alert of the partner list: the list takes the next liveness
 * result again (it ignores them while a face is being sent).
 */
class RegisterFaceSuccessHandler(private val activity: PartnerListActivity) : () -> Unit {
    override fun invoke() {
        activity.isSend = false
    }
}
