package com.caltetix.biobridge.fan.datas

/** A country of api/counties: its id, its name and its phone code (without "+"). */
data class CountryData(
    val id: Int,
    val chineseName: String,
    val code: String
)
