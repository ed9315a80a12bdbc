/*
 * Builds the pie data for a daily sleep chart from the entries of PieEntryList, styled with three
 * slice colours and a percent formatter bound to the chart passed in. sleepDailyPieData wraps a
 * newly styled PieDataSet on each read. isHavePieData reports whether PieEntryList currently has
 * entries. No result is cached, so every read creates new PieEntryList objects.
 */
package com.caltetix.biobridge.fan.analysis

import android.graphics.Color
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import fan.zhang.utils.logd

class MyPieData(var pieChart: PieChart) {

    val sleepDailyPieData: PieData get() {
        return PieData(sleepDailyPieDataValue)
    }

    private val sleepDailyPieDataValue: PieDataSet
        get() {
            val sleepDataSet = PieDataSet(sleepDailyListPieEntry, "").apply {
                setDrawValues(true)
                valueTextSize = 13f
                valueTextColor = Color.BLACK
                sliceSpace = 15f
                // Colours are applied to slices in entry order, and with more than three entries
                // the data set reuses them from the start.
                val colors = arrayOf(
                        Color.parseColor("#00c9fb"),
                        Color.parseColor("#00e616"),
                        Color.parseColor("#ffde00")
                )
                var sleepColor: ArrayList<Int>? = ArrayList()
                for (color in colors) {
                    sleepColor?.add(color)
                }
                setColors(sleepColor)
                selectionShift = 5f
                setValueLinePart1Length(3f)
                valueFormatter = PercentFormatter(pieChart)
            }
            return sleepDataSet
        }

    private val sleepDailyListPieEntry: List<PieEntry>?
        get() {
            "PieEntryList().sleepDailyListPieEntry是${PieEntryList().sleepDailyListPieEntry}".logd()
            return PieEntryList().sleepDailyListPieEntry
        }

    /**
     * Reads sleepDailyListPieEntry twice, once for the log and once for the check, and each read
     * builds two PieEntryList objects.
     */
    fun isHavePieData(): Boolean {
        "getSleepDailyPieData() == null是否?${sleepDailyListPieEntry}".logd()
        return sleepDailyListPieEntry != null
    }
}
