package com.caltetix.biobridge.fan.datas

/** The profile as api/getUserInfo (and its follow form) answers it. */
data class UserInfoEntity(
    val mobile: String? = null,
    val birthday: String? = null,
    val sex: Int? = null,
    val height: Int = 0,
    val weight: Float = 0f,
    /** Whether the user may still change height and weight (the BMI inputs). */
    val bmiUpdateable: Boolean = false
)
