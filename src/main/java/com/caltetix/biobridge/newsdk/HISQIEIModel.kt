/*
 * Holds one hi_sqi_ei_data row per date value; the lowercase fields mirror HISQIEI's, plus the
 * user's mobile and the date key.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.Calendar

/**
 * One day's health (hi), sleep (sqi) and exercise (ei) indices (table hi_sqi_ei_data).
 */
@Entity(tableName = "hi_sqi_ei_data")
class HISQIEIModel {
    var ei: Double = 0.0
    var sqi: Double = 0.0
    var hi: Double = 0.0
    var mobile: String = ""
    @PrimaryKey
    var date: Calendar = Calendar.getInstance()
}
