/*
 * Global follow state, read by the screens and set from the main tabs and the follow list;
 * resetFollow clears the partner before setting the followed user.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.datas.FollowEntity

/** The followed user whose data is being viewed; [followId] 0 means none (the user or a partner). */
object FollowField {
    var followId: Int = 0

    var currentFollowInfo: FollowEntity? = null
}

/** True while the screens show a followed user's data (the follow endpoints of ApiService). */
fun isFollow(): Boolean = FollowField.followId != 0

val currentFollow: FollowEntity?
    get() = FollowField.currentFollowInfo

/** Views [bindFollow]'s data from now on, instead of the user's or a partner's. */
fun resetFollow(bindFollow: FollowEntity) {
    // Clearing the partner first keeps one viewed person at a time.
    PartnerFieldKt.clearPartner()
    FollowField.followId = bindFollow.followId
    FollowField.currentFollowInfo = bindFollow
}

/** Back to the user's own data (or a partner's). */
fun clearFollow() {
    // Both fields are reset together, so isFollow and currentFollow agree.
    FollowField.followId = 0
    FollowField.currentFollowInfo = null
}
