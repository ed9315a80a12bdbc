/*
 * Lets Room store Calendar columns as epoch milliseconds and read them back as a Calendar in the
 * device's default time zone.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.TypeConverter
import java.util.Calendar

/**
 * Room type converter: a Calendar is stored as its epoch milliseconds; null stays null.
 */
class Converter {
    @TypeConverter
    fun calendarToLong(calendar: Calendar?): Long? = calendar?.timeInMillis

    @TypeConverter
    fun longToCalendar(value: Long?): Calendar? = value?.let {
        Calendar.getInstance().apply { timeInMillis = it }
    }
}
