/*
 * Hides the weather card and shows the no-network notice in its place, finding both views through
 * the activity that the wrapped WeatherDataRunnable carries.
 */
package com.caltetix.biobridge.fan.analysis

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caltetix.biobridge.R

/**
 * Runs on the UI thread: without network the weather card gives way to the "no network" line.
 */
class noNetTask(private val task: WeatherDataRunnable) : Runnable {
    override fun run() {
        task.activity.findViewById<TextView>(R.id.noNetOpen).visibility = View.VISIBLE
        task.activity.findViewById<LinearLayout>(R.id.mWeatherDataLinearView).visibility = View.GONE
    }
}
