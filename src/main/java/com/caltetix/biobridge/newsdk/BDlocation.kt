package com.caltetix.biobridge.newsdk

/**
 * A Baidu location fix (bd09 coordinates) as MyBDAbstractLocationListener stores it.
 */
data class BDlocation(
    val bdlatitude: Double,
    val bdlongitude: Double,
    val radius: Float,
    val coorType: String?,
    val country: String?,
    val city: String?,
    val district: String?,
    val addrStr: String?,
    val isGetBDlocation: Boolean
)
