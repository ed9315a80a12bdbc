/*
 * Room entity keyed by the date Calendar, with one row per stored date. Besides mobile it holds
 * integer fields, three Float percentages, the start hour and minute, and sqi as a Double. All
 * default to zero or empty text.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.Calendar

/**
 * One night of sleep from the band (table sleep_model), keyed by its date.
 */
@Entity(tableName = "sleep_model")
class SleepModel {
    var mobile: String = ""
    var fullSleepTime: Int = 0
    var awakeSleepPercent: Float = 0f
    var shallowSleepPercent: Float = 0f
    var deepSleepPercent: Float = 0f
    var fallSleepTime: Int = 0
    var secondStageTime: Int = 0
    var deepSleepTime: Int = 0
    var shallowSleepTime: Int = 0
    var awakeTime: Int = 0
    var awakeCount: Int = 0
    var startSleepHour: Int = 0
    var startSleepMinute: Int = 0
    var sqi: Double = 0.0
    @PrimaryKey
    var date: Calendar = Calendar.getInstance()
}
