package com.caltetix.biobridge.fan.datas

/** A partner: a person the user measures with the same band. [fiDate] is set once the face is registered. */
data class PartnerEntity(
    val id: Int,
    val nickname: String? = null,
    val mobile: String? = null,
    val fiDate: Any? = null,
    val sex: Int = 0,
    var checkable: Boolean = false,
    var exist: Boolean? = null
)
