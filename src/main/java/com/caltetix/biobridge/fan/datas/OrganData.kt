package com.caltetix.biobridge.fan.datas

/** One row of the organ report: organ, score and the part it was measured on. */
data class OrganData(
    val organName: String,
    val score: Int,
    val anatomyName: String
)
