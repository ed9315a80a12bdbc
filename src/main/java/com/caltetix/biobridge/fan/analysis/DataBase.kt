/*
 * Keeps process-wide mutable state in one object. The sleep, sport and environment chart series
 * are read by the chart classes through a time model and a data model. Version-update, user-info
 * and warning flags live alongside them. Fields are plain vars with no locking, and the shown
 * sleep loader replaces each series by assigning a freshly built list. Two festival checks use
 * isIn to switch the artwork and the almanac texts by date.
 */
package com.caltetix.biobridge.fan.analysis

import com.caltetix.biobridge.fan.datas.AppVersionData
import com.caltetix.biobridge.newsdk.EnvironmentData
import com.caltetix.biobridge.newsdk.ForecastData
import com.caltetix.biobridge.newsdk.LineData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import java.util.Calendar
import java.util.Date
import java.util.Timer

/**
 * The app's in-memory store: chart series filled by the data-loading tasks, the latest environment
 * record, the two server lines and the session flags. Nothing here is persisted.
 */
object DataBase {

    //时间模式: 1 = 上月, 2 = 本月
    const val MODEL_DAY = 1
    const val MODEL_MONTH = 2
    const val MODEL_STAR = 3
    const val MODEL_WEEK = 4

    //数据模式, numbered as in LineEntryList and MyLineData
    const val DEEP_TIME = 1
    const val SHALLOW_SLEEP = 2
    const val AWAKE_SLEEP = 3
    const val ALL_SLEEP = 4
    const val SQI_SLEEP = 5
    const val DEEP_PERCENT = 6
    const val SPORT_TIME = 7
    const val STACK_SLEEP = 8

    // 睡眠, last month
    var deepSleepTimeLastMonthBarEntry: List<BarEntry>? = null
    /**
     * Each sleep series holds one point per recorded day, with x as the day of month, sorted by x.
     * It is null until the sleep task first finishes a parse, and an empty list when that parse
     * found no record.
     */
    var shallowSleepTimeLastMonthBarEntry: List<BarEntry>? = null
    var awakeSleepTimeLastMonthBarEntry: List<BarEntry>? = null
    var fullSleepTimeLastMonthBarEntry: List<BarEntry>? = null
    var sqiLastMonthBarEntry: List<BarEntry>? = null
    var deepSleepPercentLastMonthBarEntry: List<BarEntry>? = null
    var awakeSleepTimeStackLastMonthBarChartData: List<BarEntry>? = null
    var deepSleepTimeLastMonthLineEntry: List<Entry>? = null
    var shallowSleepTimeLastMonthLineEntry: List<Entry>? = null
    var awakeSleepTimeLastMonthLineEntry: List<Entry>? = null
    var fullSleepTimeLastMonthLineEntry: List<Entry>? = null
    var sqiLastMonthLineEntry: List<Entry>? = null
    var deepSleepPercentLastMonthLineEntry: List<Entry>? = null

    // 睡眠, this month
    var deepSleepTimeMonthBarEntry: List<BarEntry>? = null
    /**
     * The this-month series mirror the last-month ones and are filled in the same pass over the
     * same records.
     */
    var shallowSleepTimeMonthBarEntry: List<BarEntry>? = null
    var awakeSleepTimeMonthBarEntry: List<BarEntry>? = null
    var fullSleepTimeMonthBarEntry: List<BarEntry>? = null
    var sqiMonthBarEntry: List<BarEntry>? = null
    var deepSleepPercentMonthBarEntry: List<BarEntry>? = null
    var awakeSleepTimeStackMonthBarChartData: List<BarEntry>? = null
    var deepSleepTimeMonthLineEntry: List<Entry>? = null
    var shallowSleepTimeMonthLineEntry: List<Entry>? = null
    var awakeSleepTimeMonthLineEntry: List<Entry>? = null
    var fullSleepTimeMonthLineEntry: List<Entry>? = null
    var sqiMonthLineEntry: List<Entry>? = null
    var deepSleepPercentMonthLineEntry: List<Entry>? = null

    // 运动
    var sportLastMonthLineEntry: List<Entry>? = null
    var sportMonthLineEntry: List<Entry>? = null
    var sportLastMonthBarEntry: List<BarEntry>? = null
    var sportMonthBarEntry: List<BarEntry>? = null
    var realStepDailyLineEntry: List<Entry>? = null

    // β-amyloid (脑毒素) trend; no task fills it, so its charts show their no-data text
    private var brainToxinLastMonthTrendBarEntry: List<BarEntry>? = null
    private var brainToxinMonthTrendBarEntry: List<BarEntry>? = null

    /**
     * The backing fields are private and never assigned in this object, so both getters always
     * return null.
     */
    fun getBrainToxinLastMonthTrendBarEntry(): List<BarEntry>? = brainToxinLastMonthTrendBarEntry

    fun getBrainToxinMonthTrendBarEntry(): List<BarEntry>? = brainToxinMonthTrendBarEntry

    // 环境
    var environmentData: EnvironmentData? = null
    var o3AvgListEntry: List<Entry>? = null
    var o3MaxListEntry: List<Entry>? = null
    var o3MinListEntry: List<Entry>? = null
    var pm25AvgListEntry: List<Entry>? = null
    var pm25MaxListEntry: List<Entry>? = null
    var pm25MinListEntry: List<Entry>? = null
    var uviAvgListEntry: List<Entry>? = null
    var uviMaxListEntry: List<Entry>? = null
    var uviMinListEntry: List<Entry>? = null

    /** 天气预报, filled with the weather; cleared at logout. */
    var forecastData: ArrayList<ForecastData>? = null

    /** 0 = 国内线, 1 = 海外线, speeds in ms (-1 = not measured). */
    val lineData: ArrayList<LineData> = arrayListOf(LineData("国内线", -1), LineData("海外线", -1))

    /** Image of the current event (活动), from api/notification. */
    var eventImgUrl: String? = null

    var checkinDairyTimer: Timer? = null

    // 版本更新
    var appVersionData: AppVersionData? = null
    var haveNewVersion = false
    var isUpdateVersionDialogShowing = false
    var updateRefuse = 0
    /** True while the user asked for the version check himself, so "latest version" is shown once. */
    var userCheck = false

    // 用户资料
    var bmiUpdateable = false
    var isFirstUserInfoFlag = true

    // 14天大脑小伤害预警
    var alzheimersDisease14 = 0
    var isSend14Data = false

    /** 2021 春节 (12 Feb): the festive artwork runs from 小年 (4 Feb) to 元宵 (26 Feb). */
    fun isLunarFestival(date: Date): Boolean = isIn(date, 2021, 1, 4, 2021, 1, 26)

    /** The almanac texts give way to the festival artwork (lunar_img_0..3) from 除夕 to 初三. */
    fun isLunarFestivalTextShow(date: Date): Boolean = !isIn(date, 2021, 1, 11, 2021, 1, 14)

    /**
     * Both bounds come from clear() plus set(), so they fall at local midnight and use Calendar's
     * 0-based months, where 1 is the second month. The end is the day after d2, which makes d2
     * inclusive. For d1 = 4 and d2 = 26, a date counts from the start of day 4 to the last instant
     * of day 26.
     */
    private fun isIn(date: Date, y1: Int, m1: Int, d1: Int, y2: Int, m2: Int, d2: Int): Boolean {
        val start = Calendar.getInstance().apply { clear(); set(y1, m1, d1) }
        val end = Calendar.getInstance().apply { clear(); set(y2, m2, d2 + 1) }
        // A date exactly at the start bound counts, and one exactly at the end bound does not.
        return !date.before(start.time) && date.before(end.time)
    }
}
