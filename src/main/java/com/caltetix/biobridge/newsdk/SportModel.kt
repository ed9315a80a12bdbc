/*
 * Room entity keyed by the date Calendar, so one row per stored date. mobile, step, distance,
 * calorie and stillCalorie default to empty text and zeros.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.Calendar

/**
 * One day's sport record from the band (table sport_model): the day's steps, distance and calories.
 */
@Entity(tableName = "sport_model")
class SportModel {
    var mobile: String = ""
    var step: Int = 0
    var distance: Int = 0
    var calorie: Int = 0
    var stillCalorie: Int = 0
    @PrimaryKey
    var date: Calendar = Calendar.getInstance()
}
