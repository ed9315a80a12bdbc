/*
 * Runnable that starts a new location lookup on the activity held by the given
 * WeatherDataRunnable.
 */
package com.caltetix.biobridge.fan.analysis

class LocationRunnable(val text: WeatherDataRunnable) : Runnable {
    override fun run() {
        val activity = text.activity
        GetLocation().getLocation(activity)
    }
}
