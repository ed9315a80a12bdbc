package com.caltetix.biobridge.newsdk

/**
 * Air-quality reading of the nearest station (WAQI feed), shown by EnvironmentDataAnalysisActivity.
 */
data class EnvironmentData(
    val time: String,
    val name: String,
    val mobile: String,
    val aqi: Float?,
    val co: Float,
    val pm25: Float,
    val o3: Float,
    val no2: Float,
    val so2: Float,
    val p: Float,
    var uvi: Float
)
