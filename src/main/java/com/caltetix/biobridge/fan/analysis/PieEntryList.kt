/*
 * Turns the sleep totals in HplusSDK.sleepPieData into PieEntry slices for a pie chart, in the
 * order deep, shallow, then awake time. The list is rebuilt from the SDK on every read.
 */
package com.caltetix.biobridge.fan.analysis

import com.caltetix.biobridge.newsdk.HplusSDK
import com.github.mikephil.charting.data.PieEntry
import fan.zhang.utils.logd

class PieEntryList {
    private val sleepDailyPieEntryList: List<PieEntry>
        get() {
            val pieData = HplusSDK.sleepPieData
            val sleepDayPieEntry = ArrayList<PieEntry>()

            val deepSleepTime = pieData?.deepSleepTime?.toFloat()
            logd("deepSleepTime是$deepSleepTime")
            val shallowSleepTime = pieData?.shallowSleepTime?.toFloat()
            val awakeTime = pieData?.awakeTime?.toFloat()

            val deepSleepData = deepSleepTime?.let { PieEntry(it, "深睡") }
            val shallowSleepData = shallowSleepTime?.let { PieEntry(it, "浅睡") }
            val awakeSleepData = awakeTime?.let { PieEntry(it, "轻睡") }

            // A slice is added only when its time is present and non-zero, so a null pieData
            // yields an empty list.
            if (deepSleepTime != 0f && deepSleepData != null) {
                sleepDayPieEntry.add(deepSleepData)
            }

            if (shallowSleepTime != 0f && shallowSleepData != null) {
                sleepDayPieEntry.add(shallowSleepData)
            }
            if (awakeTime != 0f && awakeSleepData != null) {
                sleepDayPieEntry.add(awakeSleepData)
            }

            logd("sleepDayPieEntry是${sleepDayPieEntry}")


            return sleepDayPieEntry

        }

    /**
     * Builds the list twice per access, once for the log and once for the return; it never returns
     * null despite the nullable type.
     */
    val sleepDailyListPieEntry: List<PieEntry>? get() {
        logd("getSleepDailyPieEntryList()是${sleepDailyPieEntryList}")
        return sleepDailyPieEntryList
    }
}
