package com.caltetix.biobridge.newsdk

import android.graphics.drawable.Drawable

/**
 * Current weather at the user's location; sunrise and sunset are epoch seconds.
 */
data class WeatherData(
    val cloudsStatus: Int,
    val weatherIcon: Drawable?,
    val weatherCurrentTemperature: Int,
    val feelsLike: Int,
    val description: String?,
    val humidity: Int,
    val windSpeed: Float,
    val sunrise: Long,
    val sunset: Long
)
