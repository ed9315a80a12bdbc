/*
 * Room entity with one row per date Calendar key; mobile defaults to empty text and bloodOxygen to
 * zero.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.Calendar

/**
 * A blood-oxygen reading (table spo2_data).
 */
@Entity(tableName = "spo2_data")
class SpO2DataModel {
    var mobile: String = ""
    var bloodOxygen: Int = 0
    @PrimaryKey
    var date: Calendar = Calendar.getInstance()
}
