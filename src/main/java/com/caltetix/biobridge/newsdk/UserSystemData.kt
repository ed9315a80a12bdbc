package com.caltetix.biobridge.newsdk

/**
 * The user's settings as UserSystemCenter keeps them (switches as Booleans; the Room row is
 * UserSystemDataModel).
 */
data class UserSystemData(
    val mobile: String?,
    val allDayHrvCondition: Boolean?,
    val realHrvCondition: Boolean?,
    val handShowCondition: Boolean?,
    val screenSaverTime: Int?,
    val appVersion: String?,
    val smartWatchVersion: String?,
    val bleName: String?,
    val overSeaLineOpenCondition: Boolean,
    val lastBmiUpdateTime: String?
)
