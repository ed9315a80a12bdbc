/*
 * Writes the given tip heading into the home page's tip title view, using the activity held by the
 * WeatherDataRunnable it wraps.
 */
package com.caltetix.biobridge.fan.analysis

import android.widget.TextView
import com.caltetix.biobridge.R

/**
 * Runs on the UI thread: puts today's tip heading on the home page.
 */
class tipTitleTask(private val task: WeatherDataRunnable, private val tipTitle: String) : Runnable {
    override fun run() {
        task.activity.findViewById<TextView>(R.id.mTipTittleView).text = tipTitle
    }
}
