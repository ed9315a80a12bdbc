package com.caltetix.biobridge.newsdk

import java.util.Calendar

/**
 * Today's blood oxygen of the user (from spo2_data), kept in HplusSDK.spO2Data.
 */
data class SpO2Data(val mobile: String?, val date: Calendar, val bloodOxygen: Int)
