package com.caltetix.biobridge.newsdk

import java.util.Calendar

/**
 * Today's blood pressure of the user (from bp_data), kept in HplusSDK.bloodPressureData.
 */
data class BloodPressureData(val mobile: String?, val date: Calendar, val sbp: Int, val dbp: Int)
