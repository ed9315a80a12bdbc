/*
 * Turns entry lists from LineEntryList into styled MPAndroidChart line data for three charts:
 * environment, sleep and sport. The public getters return LineData, or null when there are no
 * entries, by way of private getters that fetch entries and style the data sets. Nothing is
 * cached: each property read constructs new LineEntryList objects, so every read fetches the
 * entries again and rebuilds the data sets. Sleep and sport pass both timeModel and dataModel to
 * LineEntryList. The environment path uses fixed arguments and reads timeModel only to pick which
 * group of series to return.
 */
package com.caltetix.biobridge.fan.analysis

import android.graphics.Color
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import fan.zhang.utils.logd

/**
 * Both models are fixed at construction, so charting a different selection needs a new MyLineData.
 */
class MyLineData(val timeModel: Int, val dataModel: Int) {

    /**
     * Always builds nine data sets, three per group, from LineEntryList(3|4|5, 1|2|3). The second
     * argument 1, 2, 3 matches the labels 平均, 最大, 最小 and the colours blue, red, green. Only after
     * that does timeModel decide which group of three, if any, is returned.
     */
    private val environmentLineDataValue: ArrayList<ILineDataSet>?
        get() {
            // The styling block is the same for all nine sets except the colour, which is applied
            // to the line, the circles and the value text alike.
            val o3DataSet = LineDataSet(LineEntryList(3, 1).environmentLineEntry, "平均").apply {
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                lineWidth = 3f
                circleRadius = 5f
                setDrawCircles(true)
                valueTextSize = 10f
                setDrawValues(true)
                color = Color.parseColor("#0090ff")
                setCircleColor(Color.parseColor("#0090ff"))
                valueTextColor = Color.parseColor("#0090ff")
            }
            val o3DataSet1 = LineDataSet(LineEntryList(3, 2).environmentLineEntry, "最大").apply {
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                lineWidth = 3f
                circleRadius = 5f
                setDrawCircles(true)
                valueTextSize = 10f
                setDrawValues(true)
                color = Color.parseColor("#e40000")
                setCircleColor(Color.parseColor("#e40000"))
                valueTextColor = Color.parseColor("#e40000")
            }
            val o3DataSet2 = LineDataSet(LineEntryList(3, 3).environmentLineEntry, "最小").apply {
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                lineWidth = 3f
                circleRadius = 5f
                setDrawCircles(true)
                valueTextSize = 10f
                setDrawValues(true)
                color = Color.parseColor("#05e000")
                setCircleColor(Color.parseColor("#05e000"))
                valueTextColor = Color.parseColor("#05e000")
            }
            // Kept nullable and mutable because the when below either leaves it as is, swaps in
            // another group or sets it to null.
            var iLineDataSets: ArrayList<ILineDataSet>? = ArrayList()
            iLineDataSets?.add(o3DataSet)
            iLineDataSets?.add(o3DataSet1)
            iLineDataSets?.add(o3DataSet2)

            "o3DataSet是${iLineDataSets?.get(0)?.takeIf { it.entryCount > 0 }?.getEntryForIndex(0)}".logd()


            val pm25DataSet = LineDataSet(LineEntryList(4, 1).environmentLineEntry, "平均").apply {
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                lineWidth = 3f
                circleRadius = 5f
                setDrawCircles(true)
                valueTextSize = 10f
                setDrawValues(true)
                color = Color.parseColor("#0090ff")
                setCircleColor(Color.parseColor("#0090ff"))
                valueTextColor = Color.parseColor("#0090ff")
            }
            val pm25DataSet1 = LineDataSet(LineEntryList(4, 2).environmentLineEntry, "最大").apply {
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                lineWidth = 3f
                circleRadius = 5f
                setDrawCircles(true)
                valueTextSize = 10f
                setDrawValues(true)
                color = Color.parseColor("#e40000")
                setCircleColor(Color.parseColor("#e40000"))
                valueTextColor = Color.parseColor("#e40000")
            }
            val pm25DataSet2 = LineDataSet(LineEntryList(4, 3).environmentLineEntry, "最小").apply {
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                lineWidth = 3f
                circleRadius = 5f
                setDrawCircles(true)
                valueTextSize = 10f
                setDrawValues(true)
                color = Color.parseColor("#05e000")
                setCircleColor(Color.parseColor("#05e000"))
                valueTextColor = Color.parseColor("#05e000")
            }
            var iLineDataSets_pm25: ArrayList<ILineDataSet>? = ArrayList()
            iLineDataSets_pm25?.add(pm25DataSet)
            iLineDataSets_pm25?.add(pm25DataSet1)
            iLineDataSets_pm25?.add(pm25DataSet2)
            "pm25DataSet是${iLineDataSets_pm25?.get(0)?.takeIf { it.entryCount > 0 }?.getEntryForIndex(0)}".logd()

            val uviDataSet = LineDataSet(LineEntryList(5, 1).environmentLineEntry, "平均").apply {
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                lineWidth = 3f
                circleRadius = 5f
                setDrawCircles(true)
                valueTextSize = 10f
                setDrawValues(true)
                color = Color.parseColor("#0090ff")
                setCircleColor(Color.parseColor("#0090ff"))
                valueTextColor = Color.parseColor("#0090ff")
            }
            val uviDataSet1 = LineDataSet(LineEntryList(5, 2).environmentLineEntry, "最大").apply {
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                lineWidth = 3f
                circleRadius = 5f
                setDrawCircles(true)
                valueTextSize = 10f
                setDrawValues(true)
                color = Color.parseColor("#e40000")
                setCircleColor(Color.parseColor("#e40000"))
                valueTextColor = Color.parseColor("#e40000")
            }
            val uviDataSet2 = LineDataSet(LineEntryList(5, 3).environmentLineEntry, "最小").apply {
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                lineWidth = 3f
                circleRadius = 5f
                setDrawCircles(true)
                valueTextSize = 10f
                setDrawValues(true)
                color = Color.parseColor("#05e000")
                setCircleColor(Color.parseColor("#05e000"))
                valueTextColor = Color.parseColor("#05e000")
            }
            var iLineDataSets_uvi: ArrayList<ILineDataSet>? = ArrayList()
            iLineDataSets_uvi?.add(uviDataSet)
            iLineDataSets_uvi?.add(uviDataSet1)
            iLineDataSets_uvi?.add(uviDataSet2)
            "uviDataSet是${iLineDataSets_uvi?.get(0)?.takeIf { it.entryCount > 0 }?.getEntryForIndex(0)}".logd()

            // For example, timeModel 4 returns the pm25 group, 5 the uvi group and 3 the o3 group
            // built above. Any other value, such as 1, returns null, even though all nine sets
            // were still built.
            when (timeModel) {
                // 3 keeps the O3 data sets
                3 -> {
                }
                4 -> iLineDataSets = iLineDataSets_pm25
                5 -> iLineDataSets = iLineDataSets_uvi
                else -> iLineDataSets = null
            }

            return iLineDataSets
        }

    /**
     * Returns null when LineEntryList has no sleep entries. Otherwise it returns one data set
     * whose label and colour come from dataModel 1 to 6, and any other value gives an empty label
     * and black. For example, dataModel 5 gives the label SQI睡眠指数 and the colour #0057b9.
     */
    private val sleepLineDataValue: LineDataSet?
        get() {
            if (sleepListLineEntry == null) {
                return null
            } else {
                // sleepListLineEntry is read again here, which builds two more LineEntryList
                // objects, so the charted list comes from a separate fetch from the one checked
                // above.
                val sleepDataSet = LineDataSet(sleepListLineEntry, when (dataModel) {
                    1 -> "深度睡眠时间"
                    2 -> "浅度睡眠时间"
                    3 -> "轻度睡眠时间"
                    4 -> "总睡眠时间"
                    5 -> "SQI睡眠指数"
                    6 -> "深度睡眠占比"
                    else -> ""
                }).apply {
                    mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                    lineWidth = 1f
                    circleRadius = 5f
                    setDrawCircles(true)
                    valueTextSize = 13f
                    // The same dataModel-to-colour table appears four times, for the line, value
                    // text, circles and fill. Change all four together to keep one colour per
                    // series.
                    color = Color.parseColor(when (dataModel) {
                        1 -> "#00c9fb"
                        2 -> "#00e616"
                        3 -> "#ffde00"
                        4 -> "#000000"
                        5 -> "#0057b9"
                        6 -> "#00ecde"
                        else -> "#000000"
                    })
                    setDrawValues(true)
                    valueTextColor = Color.parseColor(when (dataModel) {
                        1 -> "#00c9fb"
                        2 -> "#00e616"
                        3 -> "#ffde00"
                        4 -> "#000000"
                        5 -> "#0057b9"
                        6 -> "#00ecde"
                        else -> "#000000"
                    })
                    setCircleColor(Color.parseColor(when (dataModel) {
                        1 -> "#00c9fb"
                        2 -> "#00e616"
                        3 -> "#ffde00"
                        4 -> "#000000"
                        5 -> "#0057b9"
                        6 -> "#00ecde"
                        else -> "#000000"
                    }))
                    // The fill under the line uses the fillColor set just below.
                    setDrawFilled(true)
                    setDrawHighlightIndicators(true)
                    fillColor = Color.parseColor(when (dataModel) {
                        1 -> "#00c9fb"
                        2 -> "#00e616"
                        3 -> "#ffde00"
                        4 -> "#000000"
                        5 -> "#0057b9"
                        6 -> "#00ecde"
                        else -> "#000000"
                    })
                }
                return sleepDataSet
            }
        }


    /**
     * Follows the same pattern as the sleep set, with a single orange #ffae00 for every element.
     * The label is 步数 for dataModel 1, 时间分布 for 2 and empty otherwise.
     */
    private val sportLineDataValue: LineDataSet?
        get() {
            if (sportListLineEntry == null) {
                return null
            } else {
                val sportDataSet = LineDataSet(sportListLineEntry, when (dataModel) {
                    1 -> "步数"
                    2 -> "时间分布"
                    else -> ""
                }).apply {
                    // Assigns the entries a second time from another sportListLineEntry read,
                    // replacing the list given to the constructor.
                    values = sportListLineEntry
                    mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                    lineWidth = 1f
                    circleRadius = 5f
                    // The chained if yields false only for dataModel 2, so dataModel 1 or 7 both
                    // draw circles. The setDrawValues call below follows the same rule.
                    setDrawCircles(if (dataModel == 1) true else if(dataModel == 2) false else true)
                    color = Color.parseColor("#ffae00")
                    setDrawValues(if (dataModel == 1) true else if(dataModel == 2) false else true)
                    setCircleColor(Color.parseColor("#ffae00"))
                    valueTextColor = Color.parseColor("#ffae00")
                    setDrawHighlightIndicators(true)
                    fillColor = Color.parseColor("#ffae00")
                    setDrawFilled(true)
                }
                return sportDataSet
            }
        }

    /**
     * Each read logs the size from one LineEntryList and returns the list of a second one, so a
     * single read constructs two instances. The two sibling getters below work the same way.
     */
    private val sportListLineEntry: List<Entry>?
        get() {
            "LineEntryList(timeModel,dataModel).sportListLineEntry.size是${LineEntryList(timeModel,dataModel).sportListLineEntry?.size}".logd()
            return LineEntryList(timeModel, dataModel).sportListLineEntry
        }

    private val sleepListLineEntry: List<Entry>?
        get() {
            "LineEntryList(timeModel,dataModel).sleepListLineEntry是${LineEntryList(timeModel,dataModel).sleepListLineEntry}".logd()
            return LineEntryList(timeModel, dataModel).sleepListLineEntry
        }

    private val environmentListLineEntry: List<Entry>?
        get() {
            "LineEntryList(timeModel,dataModel).environmentLineEntry.size是${LineEntryList(timeModel,dataModel).environmentLineEntry?.size}".logd()
            return LineEntryList(timeModel, dataModel).environmentLineEntry
        }

    /**
     * environmentLineDataValue runs twice, once for the null check and once for the returned
     * LineData. One read therefore builds eighteen data sets and their LineEntryList objects.
     */
    val environmentData: LineData? get() {
        return if (LineData(environmentLineDataValue).dataSets == null) null else LineData(environmentLineDataValue)
    }

    /**
     * Returns null when there are no sleep entries. Otherwise it wraps the single sleep set and
     * then sets every set's value text to black, overriding the dataModel colour given to the
     * values in sleepLineDataValue.
     */
    val sleepLineData: LineData? get() {
        return if (sleepListLineEntry == null) {
            null
        } else {
            LineData(sleepLineDataValue).apply {
                setValueTextColor(Color.BLACK)
            }
        }
    }

    /**
     * Returns null when there are no sport entries. Otherwise it returns a LineData holding only
     * the sport set, which keeps its orange value text.
     */
    val sportLineData: LineData? get() {
        return if (sportListLineEntry == null) {
            null
        } else {
            LineData(sportLineDataValue)
        }
    }

    /**
     * Both presence checks fetch entries again, so a later read of the matching LineData fetches
     * them once more instead of reusing this result.
     */
    val isHaveSleepLineData: Boolean get() {
        return sleepListLineEntry != null
    }

    fun isHaveSportLineData(): Boolean {
        return sportListLineEntry != null
    }
}
