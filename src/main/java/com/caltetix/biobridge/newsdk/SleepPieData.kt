/*
 * Holds one dated sleep summary: stage durations, percentages, an sqi score and display text, all
 * zero or empty until set.
 */
package com.caltetix.biobridge.newsdk

import java.util.Calendar

/**
 * Only dataDate is a constructor property, so equals, hashCode and copy ignore every field in the
 * body.
 */
data class SleepPieData(val dataDate: Calendar = Calendar.getInstance()) {

    var deepSleepTime: Int = 0
    var shallowSleepTime: Int = 0
    var awakeTime: Int = 0
    var fullSleepTime: Int = 0

    var awakeSleepPercent: Float = 0.toFloat()
    var shallowSleepPercent: Float = 0.toFloat()
    var deepSleepPercent: Float = 0.toFloat()

    var sqi: Double = 0.toDouble()

    var deepSleepTimeText: String = ""
    var shallowSleepTimeText: String = ""
    var awakeTimeText: String = ""
    var fullSleepTimeText: String = ""
}
