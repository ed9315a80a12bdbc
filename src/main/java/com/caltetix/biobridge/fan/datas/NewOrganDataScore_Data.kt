/*
 * Nested Serializable models of score history: for each part, a name and its dated scores.
 */
package com.caltetix.biobridge.fan.datas

import java.io.Serializable

/** The score history of an organ's parts (api/getBodyDatasScore2). */
data class NewOrganDataScore_Data(
    val organScores: List<NewOrganDataScore_List>?
) : Serializable

data class NewOrganDataScore_List(
    val name: String,
    val scoreList: List<NewOrganDataScore_Score>
) : Serializable

/**
 * A score without a check date keeps checkDate null; scores are Doubles.
 */
data class NewOrganDataScore_Score(
    val checkDate: String?,
    val score: Double
) : Serializable
