package com.caltetix.biobridge.fan.datas

/**
 * A partner: a person the user measures with the same band. [fiDate] is set once the face is registered;
 * [birthday], [height] and [weight] fill ModifyPartnerActivity.
 */
data class PartnerEntity(
    val id: Int,
    val nickname: String? = null,
    val mobile: String? = null,
    val fiDate: Any? = null,
    val sex: Int = 0,
    var checkable: Boolean = false,
    var exist: Boolean? = null,
    val birthday: String? = null,
    val height: Int = 0,
    val weight: Float = 0f
)
