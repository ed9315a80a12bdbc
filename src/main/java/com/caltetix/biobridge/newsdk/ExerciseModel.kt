/*
 * Holds one exercise_model row; date is the primary key, so two sessions need distinct date
 * values, or the later insert replaces the earlier one.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.Calendar

/**
 * One exercise session from the band (table exercise_model).
 */
@Entity(tableName = "exercise_model")
class ExerciseModel {
    var mobile: String = ""
    var step: Int = 0
    var distance: Int = 0
    var calorie: Int = 0
    var circleNumber: Int = 0
    var type: Int = 0
    var week: Int = 0
    var exerciseHour: Int = 0
    var exerciseMinute: Int = 0
    var exerciseSecond: Int = 0
    @PrimaryKey
    var date: Calendar = Calendar.getInstance()
}
