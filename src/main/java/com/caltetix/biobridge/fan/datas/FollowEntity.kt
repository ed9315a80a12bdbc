package com.caltetix.biobridge.fan.datas

/** A followed user, whose data the user may view. */
data class FollowEntity(
    val followId: Int,
    val nickname: String
)
