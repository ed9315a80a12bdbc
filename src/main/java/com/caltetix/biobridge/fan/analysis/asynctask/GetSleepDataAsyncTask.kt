/*
 * Runs once per instance as an AsyncTask. onPreExecute clears the flags, doInBackground reads the
 * band's sleep list and parses it through getSleepData, and onPostExecute logs the outcome.
 * getSleepData rebuilds every series from scratch and publishes them all to DataBase and HplusSDK
 * in one go. It then sets HplusSDK's two end flags, which the background loop checks in order to
 * stop. The flags on this object record why the loop stopped, for use in onPostExecute.
 */
package com.caltetix.biobridge.fan.analysis.asynctask

import android.os.AsyncTask
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.newsdk.SleepPieData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.google.gson.Gson
import fan.zhang.utils.logd
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/**
 * Reads the band's sleep records (with their SQI) from HplusSDK. The user's record of today becomes
 * HplusSDK.sleepPieData, and the records of this month and the month before become the DataBase
 * sleep series (x = day of month): deep, shallow, awake and full sleep in minutes, SQI and deep
 * sleep %.
 */
class GetSleepDataAsyncTask : AsyncTask<Void, Void, Boolean>() {

    /**
     * This is set only in onPostExecute, after the work has finished.
     */
    var isSleepAsyncTask = false
    var isSleepDataDelay = false
    var isEmptList = false
    var timeCount = 0

    override fun onPreExecute() {
        super.onPreExecute()
        isSleepAsyncTask = false
        isSleepDataDelay = false
        isEmptList = false
        timeCount = 0
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        // A task cancelled before it starts returns at once and leaves the DataBase series as they
        // were.
        if (isCancelled) return true
        val start = System.currentTimeMillis()
        // As with the other band tables, the third read is the one used.
        HplusSDK.getSleepData()
        Thread.sleep(250)
        HplusSDK.getSleepData()
        Thread.sleep(250)
        // The list is taken once, so every pass of the loop below parses this same list again.
        val dataList = HplusSDK.getSleepData()
        logd("睡眠dataList是$dataList")
        // The loop makes at most 10 passes, one second apart. The 9000 ms limit counts from before
        // the three reads, whose two pauses already use 500 ms.
        while (timeCount < 10) {
            try {
                if (System.currentTimeMillis() - start > 9000) {
                    isSleepDataDelay = true
                    return true
                }
                // An empty list stops at once and leaves the previous series and sleepPieData in
                // place.
                if (dataList.isEmpty()) {
                    isEmptList = true
                    return true
                }
                getSleepData(JSONArray(Gson().toJson(dataList)))
                // getSleepData sets both flags as its last step, so a parse that completes ends
                // the loop on its first pass.
                if (HplusSDK.isSleepGetEnd && HplusSDK.isSQIGetEnd) return true
                timeCount++
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        isSleepDataDelay = true
        return true
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        if (isEmptList) logd("這次睡眠數據為Null")
        if (result) {
            isSleepAsyncTask = true
            logd("取得睡眠數據OK")
        } else {
            logd(if (isSleepDataDelay) "取得睡眠數據延遲" else "取得睡眠數據失敗")
        }
        cancel(true)
    }

    private fun getSleepData(jsonArray: JSONArray) {
        // With no user info the mobile is null, and no optString result equals null, so every
        // record is skipped and all series come out empty.
        val mobile = getUserinfo()?.mobile
        val now = Calendar.getInstance()
        // add(MONTH, -1) rolls the year back too. In the first month of a year, lastMonth is the
        // last month of the year before, and the year check still matches.
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        // index 0..5: deep, shallow, awake, full, SQI, deep %
        val monthLines = List(6) { ArrayList<Entry>() }
        val monthBars = List(6) { ArrayList<BarEntry>() }
        val lastMonthLines = List(6) { ArrayList<Entry>() }
        val lastMonthBars = List(6) { ArrayList<BarEntry>() }
        var today: SleepPieData? = null

        for (i in 0 until jsonArray.length()) {
            val item = jsonArray.getJSONObject(i)
            if (item.optString("mobile") != mobile) continue
            val date = item.getJSONObject("date")
            val year = date.getInt("year")
            // month is compared with Calendar.MONTH below, so it is taken as 0-based, as is the
            // month passed to set() for today.
            val month = date.getInt("month")
            val day = date.getInt("dayOfMonth")
            val values = floatArrayOf(
                item.getDouble("deepSleepTime").toFloat(),
                item.getDouble("shallowSleepTime").toFloat(),
                item.getDouble("awakeTime").toFloat(),
                item.getDouble("fullSleepTime").toFloat(),
                item.getDouble("sqi").toFloat(),
                item.getDouble("deepSleepPercent").toFloat()
            )
            // Records outside this month and last month go into no series.
            val (lines, bars) = when {
                year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) -> Pair(monthLines, monthBars)
                year == lastMonth.get(Calendar.YEAR) && month == lastMonth.get(Calendar.MONTH) -> Pair(lastMonthLines, lastMonthBars)
                else -> continue
            }
            // Every record adds one point at x = day to each of the six series, so two records for
            // the same day give two points at that x.
            for (k in values.indices) {
                lines[k].add(Entry(day.toFloat(), values[k]))
                bars[k].add(BarEntry(day.toFloat(), values[k]))
            }
            // Only a record of this month dated today makes the pie. With several such records the
            // last one read wins, and with none sleepPieData becomes null.
            if (lines === monthLines && day == now.get(Calendar.DAY_OF_MONTH)) {
                // set() keeps the current time of day and changes only the date fields.
                today = toSleepPieData(item, Calendar.getInstance().apply { set(year, month, day) })
            }
        }
        // The records come by date, but the charts need x in order.
        (monthLines + lastMonthLines).forEach { it.sortBy { e -> e.x } }
        (monthBars + lastMonthBars).forEach { it.sortBy { e -> e.x } }

        // Each field is replaced with a new list rather than changed in place.
        HplusSDK.sleepPieData = today
        DataBase.deepSleepTimeMonthLineEntry = monthLines[0]
        DataBase.shallowSleepTimeMonthLineEntry = monthLines[1]
        DataBase.awakeSleepTimeMonthLineEntry = monthLines[2]
        DataBase.fullSleepTimeMonthLineEntry = monthLines[3]
        DataBase.sqiMonthLineEntry = monthLines[4]
        DataBase.deepSleepPercentMonthLineEntry = monthLines[5]
        DataBase.deepSleepTimeMonthBarEntry = monthBars[0]
        DataBase.shallowSleepTimeMonthBarEntry = monthBars[1]
        DataBase.awakeSleepTimeMonthBarEntry = monthBars[2]
        DataBase.fullSleepTimeMonthBarEntry = monthBars[3]
        DataBase.sqiMonthBarEntry = monthBars[4]
        DataBase.deepSleepPercentMonthBarEntry = monthBars[5]
        DataBase.deepSleepTimeLastMonthLineEntry = lastMonthLines[0]
        DataBase.shallowSleepTimeLastMonthLineEntry = lastMonthLines[1]
        DataBase.awakeSleepTimeLastMonthLineEntry = lastMonthLines[2]
        DataBase.fullSleepTimeLastMonthLineEntry = lastMonthLines[3]
        DataBase.sqiLastMonthLineEntry = lastMonthLines[4]
        DataBase.deepSleepPercentLastMonthLineEntry = lastMonthLines[5]
        DataBase.deepSleepTimeLastMonthBarEntry = lastMonthBars[0]
        DataBase.shallowSleepTimeLastMonthBarEntry = lastMonthBars[1]
        DataBase.awakeSleepTimeLastMonthBarEntry = lastMonthBars[2]
        DataBase.fullSleepTimeLastMonthBarEntry = lastMonthBars[3]
        DataBase.sqiLastMonthBarEntry = lastMonthBars[4]
        DataBase.deepSleepPercentLastMonthBarEntry = lastMonthBars[5]
        HplusSDK.isSleepGetEnd = true
        HplusSDK.isSQIGetEnd = true
    }

    private fun toSleepPieData(item: JSONObject, date: Calendar): SleepPieData {
        return SleepPieData(date).apply {
            // getInt truncates a fractional value to its whole part, while the chart series keep
            // the fraction.
            deepSleepTime = item.getInt("deepSleepTime")
            shallowSleepTime = item.getInt("shallowSleepTime")
            awakeTime = item.getInt("awakeTime")
            fullSleepTime = item.getInt("fullSleepTime")
            deepSleepPercent = item.getDouble("deepSleepPercent").toFloat()
            shallowSleepPercent = item.getDouble("shallowSleepPercent").toFloat()
            awakeSleepPercent = item.getDouble("awakeSleepPercent").toFloat()
            sqi = item.getDouble("sqi")
            deepSleepTimeText = minutesText(deepSleepTime)
            shallowSleepTimeText = minutesText(shallowSleepTime)
            awakeTimeText = minutesText(awakeTime)
            fullSleepTimeText = minutesText(fullSleepTime)
        }
    }

    /** 450 minutes read "7小时30分钟". */
    private fun minutesText(minutes: Int): String = "${minutes / 60}小时${minutes % 60}分钟"
}
