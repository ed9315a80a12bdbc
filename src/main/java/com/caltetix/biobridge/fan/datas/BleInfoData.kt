package com.caltetix.biobridge.fan.datas

/** The band bound to the account (api/getBleInfo2, login): its name, MAC and account flags. */
data class BleInfoData(
    val bleName: String? = null,
    var macAddress: String? = null,
    val exMacAddresses: ArrayList<String>? = null,
    /** Whether the user's face is registered on the server. */
    var fi: Boolean? = null,
    val versionPrefix: String = "",
    val isAlpha: Boolean = false,
    val userName: String? = null,
    val menuMall: MenuMall? = null
) {
    /** The mall page of the event banner, and whether it wants the token in its header. */
    data class MenuMall(val url: String?, val isHeaderToken: Boolean = false)
}
