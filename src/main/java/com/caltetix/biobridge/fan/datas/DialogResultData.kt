package com.caltetix.biobridge.fan.datas

/** What the captcha dialog hands back once the user solved it. */
data class DialogResultData(
    val geetest_challenge: String,
    val geetest_seccode: String,
    val geetest_validate: String
)
