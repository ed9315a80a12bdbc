package com.caltetix.biobridge.fan.datas

import java.io.Serializable

/** One organ: its picture, names and the scores of its parts. */
data class NewOrganData(
    val img: String,
    val name: String,
    val nameEn: String,
    val anatomys: List<NewOrganAnatomyData>
) : Serializable

/** One part of an organ with this and the last detection's score. */
data class NewOrganAnatomyData(
    val name: String,
    val score: Int,
    val lastScore: Int
) : Serializable
