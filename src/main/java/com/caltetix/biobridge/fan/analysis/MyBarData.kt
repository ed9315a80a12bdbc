/*
 * Builds an MPAndroidChart BarData each time a getter is read. It takes the entries from a new
 * BarEntryList for this time model and data model and gives them a label, a colour and value text.
 * dataModel 1 to 6 follows DataBase's DEEP_TIME to DEEP_PERCENT, and any other number gets an
 * empty label and black.
 */
package com.caltetix.biobridge.fan.analysis

import android.graphics.Color
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

/**
 * Bar-chart data of one series of BarEntryList, labelled and coloured like the MyLineData line of
 * the same series; null when the series has not been loaded.
 */
class MyBarData(val timeModel: Int, val dataModel: Int) {

    val sleepBarData: BarData?
        get() {
            val label = when (dataModel) {
                1 -> "深度睡眠时间"
                2 -> "浅度睡眠时间"
                3 -> "轻度睡眠时间"
                4 -> "总睡眠时间"
                5 -> "SQI睡眠指数"
                6 -> "深度睡眠占比"
                else -> ""
            }
            val color = when (dataModel) {
                1 -> "#00c9fb"
                2 -> "#00e616"
                3 -> "#ffde00"
                4 -> "#000000"
                5 -> "#0057b9"
                6 -> "#00ecde"
                else -> "#000000"
            }
            return barData(BarEntryList(timeModel, dataModel).sleepListBarEntry, label, color)
        }

    val brainToxinTrendBarData: BarData?
        get() = barData(BarEntryList(timeModel, dataModel).brainToxinTrendListBarEntry, "脑毒素", "#0057b9")

    fun getSportBarData(): BarData? = barData(BarEntryList(timeModel, dataModel).sportListBarEntry, "步数", "#ffae00")

    private fun barData(entries: List<BarEntry>?, label: String, color: String): BarData? {
        // Only a null series yields null; an empty list still makes a BarData with one empty set.
        if (entries == null) return null
        val dataSet = BarDataSet(entries, label).apply {
            // The colour strings are #rrggbb, which Color.parseColor turns into opaque colours.
            setColor(Color.parseColor(color))
            valueTextColor = Color.BLACK
            valueTextSize = 10f
            setDrawValues(true)
        }
        return BarData(listOf<IBarDataSet>(dataSet))
    }
}
