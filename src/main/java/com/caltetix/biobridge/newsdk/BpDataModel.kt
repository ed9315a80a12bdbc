/*
 * Holds one bp_data row; date is the primary key, so two readings with the same time millis
 * replace each other on insert.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.Calendar

/**
 * A blood-pressure reading (table bp_data).
 */
@Entity(tableName = "bp_data")
class BpDataModel {
    var mobile: String = ""
    var dbp: Int = 0
    var sbp: Int = 0
    @PrimaryKey
    var date: Calendar = Calendar.getInstance()
}
