/*
 * Room entity whose primary key is the date Calendar, so each stored timestamp holds at most one
 * row; text defaults to empty and every number to zero.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.Calendar

/**
 * A real-time step reading from the band (table real_step_data).
 */
@Entity(tableName = "real_step_data")
class RealStepDataModel {
    var mobile: String = ""
    var realDistance: Int = 0
    var stillCalorie: Int = 0
    var realStep: Int = 0
    var realCalorie: Int = 0
    var heart: Int = 0
    @PrimaryKey
    var date: Calendar = Calendar.getInstance()
}
