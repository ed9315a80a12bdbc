package com.caltetix.biobridge.fan.datas

/** The "data" of the captcha server's first answer: the id of this captcha session. */
data class Api1Data(val uuid: String)
