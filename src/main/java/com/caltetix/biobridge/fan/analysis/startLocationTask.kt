/*
 * Undoes what noNetTask shows and puts the card in its locating state: the no-network notice goes,
 * the weather card is shown with a locating message as its text, and the forecast row is hidden.
 */
package com.caltetix.biobridge.fan.analysis

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caltetix.biobridge.R

/**
 * Runs on the UI thread: shows the weather card in its "locating" state while the location is
 * looked up in the background.
 */
class startLocationTask(private val task: WeatherDataRunnable) : Runnable {
    override fun run() {
        task.activity.findViewById<TextView>(R.id.noNetOpen).visibility = View.GONE
        task.activity.findViewById<LinearLayout>(R.id.mWeatherDataLinearView).visibility = View.VISIBLE
        task.activity.findViewById<TextView>(R.id.mWeatherView).text = "正在定位..."
        task.activity.findViewById<LinearLayout>(R.id.mForecastView).visibility = View.GONE
    }
}
