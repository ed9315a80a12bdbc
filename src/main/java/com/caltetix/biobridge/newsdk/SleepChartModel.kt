/*
 * Room entity keyed by the date Calendar, so each stored date holds one row. mobile and detailData
 * default to empty text, and startHour, startMinute and status default to zero.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.Calendar

/**
 * The band's sleep record of one night (table sleep_chart_model): start time, status and the
 * segment list as JSON in detailData.
 */
@Entity(tableName = "sleep_chart_model")
class SleepChartModel {
    var mobile: String = ""
    var startHour: Int = 0
    var startMinute: Int = 0
    var status: Int = 0
    var detailData: String = ""
    @PrimaryKey
    var date: Calendar = Calendar.getInstance()
}
