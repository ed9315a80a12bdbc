package com.caltetix.biobridge.fan.datas

/** The answer of login and register: the session token, the profile and the bound band. */
data class RegisterData(
    val authorization: String?,
    val userInfo: UserInfoData?,
    val bleData: BleInfoData?
)
