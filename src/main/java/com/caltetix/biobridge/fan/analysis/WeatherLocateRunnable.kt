/*
 * Background task that requests a location fix for the activity only when neither coordinates nor
 * a stored location exist yet.
 */
package com.caltetix.biobridge.fan.analysis

import kotlin.jvm.internal.Ref

class WeatherLocateRunnable(private val task: WeatherDataRunnable, private val isGetBDlocation: Ref.BooleanRef) : Runnable {
    override fun run() {
        if (!MyLocationManager.isGetLatitudeandLongitude && !isGetBDlocation.element) {
            GetLocation().getLocation(task.activity)
        }
    }
}
