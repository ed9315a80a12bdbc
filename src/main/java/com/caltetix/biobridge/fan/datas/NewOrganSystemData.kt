package com.caltetix.biobridge.fan.datas

import com.google.gson.JsonArray

/** One organ system of the organ report; [organs] stays JSON for the organ grid. */
data class NewOrganSystemData(
    val imgIndex: String,
    val imgFront: String,
    val imgBack: String,
    val imgDetail: String,
    val name: String,
    val nameEn: String,
    val organs: JsonArray
)
