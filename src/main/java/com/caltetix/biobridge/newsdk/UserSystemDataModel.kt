/*
 * Room entity keyed by mobile, with one row per user. lastBmiUpdateTime is the only nullable
 * column; every other text column defaults to empty text and screenSaverTime to zero.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The settings row of one user (table user_system_data); the switches are kept as the text
 * "true"/"false".
 */
@Entity(tableName = "user_system_data")
class UserSystemDataModel {
    var allDayHrvCondition: String = ""
    var realHrvCondition: String = ""
    var handShowCondition: String = ""
    var screenSaverTime: Int = 0
    var appVersion: String = ""
    var smartWatchVersion: String = ""
    var bleName: String = ""
    var overSeaLineOpenCondition: String = ""
    var lastBmiUpdateTime: String? = null
    @PrimaryKey
    var mobile: String = ""
}
