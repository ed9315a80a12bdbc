package com.caltetix.biobridge.newsdk

import android.graphics.drawable.Drawable

/**
 * One day of the weather forecast: its date text and icon.
 */
data class ForecastData(val date: String, val weatherIcon: Drawable?)
