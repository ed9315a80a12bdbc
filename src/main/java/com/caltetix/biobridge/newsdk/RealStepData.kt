package com.caltetix.biobridge.newsdk

import java.util.Calendar

/**
 * The user's latest step reading of today with its exercise index, kept in HplusSDK.realStepData.
 */
data class RealStepData(
    val mobile: String?,
    val date: Calendar,
    val realStep: Int,
    val realDistance: Int,
    val realCalorie: Int,
    val stillCalorie: Int,
    val heart: Int,
    val eIndex: Double
)
