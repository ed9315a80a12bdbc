package com.caltetix.biobridge.fan.datas

/** The user's profile as the app keeps it (prefs "userData"); birthday is "yyyy-MM-dd". */
data class UserInfoData(
    var mobile: String? = null,
    var birthday: String? = null,
    var sex: Int? = null,
    var height: Int = 0,
    var weight: Float = 0f,
    var countryId: Int = 0,
    var introducerMobile: String? = null,
    var introducerCountry: Int? = null,
    var introducerCountryName: String? = null
)
