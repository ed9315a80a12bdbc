/*
 * Shows the previous calendar month's sleep trends in six line charts and six bar charts.
 * onCreateView inflates the layout, writes the previous month into the shared
 * TimeSelector.yearIndex and monthIndex, and binds every chart view. onViewCreated then sets the
 * title from those TimeSelector values and fills each chart through showLineChart or showBarChart
 * with timeModel 1 and dataModel 1 to 6. Each fill method either sets a no-data message naming the
 * previous month, or attaches the data and sets up the description, legend, axes and animation.
 * onDetach clears every chart.
 */
package com.caltetix.biobridge.fan.analysis.sleep.fragments

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.analysis.MyBarData
import com.caltetix.biobridge.fan.analysis.MyLineData
import com.caltetix.biobridge.fan.analysis.TimeSelector
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.ComponentBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import fan.zhang.utils.logd
import java.util.Calendar

class LastMonthFragment : Fragment() {
    lateinit var root: View
    /**
     * Read once when the fragment is constructed, and every month calculation here uses this
     * instant. A fragment kept across a month change still refers to the month before the one it
     * was created in.
     */
    private var calendar: Calendar = Calendar.getInstance()

    //previous Month---第一個是時間標籤
    private lateinit var mSleepTrendPreviousMonthTittleView: TextView//修改圖表時的年份和日期標籤
    private lateinit var mPreviousMonthLineChart1: LineChart
    private lateinit var mPreviousMonthLineChart2: LineChart
    private lateinit var mPreviousMonthLineChart3: LineChart
    private lateinit var mPreviousMonthLineChart4: LineChart
    private lateinit var mPreviousMonthLineChart5: LineChart
    private lateinit var mPreviousMonthBarChart1: BarChart
    private lateinit var mPreviousMonthBarChart2: BarChart
    private lateinit var mPreviousMonthBarChart3: BarChart
    private lateinit var mPreviousMonthBarChart4: BarChart
    private lateinit var mPreviousMonthBarChart5: BarChart
    private lateinit var mPreviousMonthLineChart6: LineChart
    private lateinit var mPreviousMonthBarChart6: BarChart

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after onCreateView, which sets the TimeSelector year and month that the title
        // reads.
        setTittleDate()
        //初始化图表: timeModel 1, dataModel 1-6
        showLineChart(mPreviousMonthLineChart1, 1, 1)
        showLineChart(mPreviousMonthLineChart2, 1, 2)
        showLineChart(mPreviousMonthLineChart3, 1, 3)
        showLineChart(mPreviousMonthLineChart4, 1, 4)
        showLineChart(mPreviousMonthLineChart5, 1, 5)
        showLineChart(mPreviousMonthLineChart6, 1, 6)
        // The six bar charts take the same timeModel and dataModel pairs as the line charts above.
        showBarChart(mPreviousMonthBarChart1, 1, 1)
        showBarChart(mPreviousMonthBarChart2, 1, 2)
        showBarChart(mPreviousMonthBarChart3, 1, 3)
        showBarChart(mPreviousMonthBarChart4, 1, 4)
        showBarChart(mPreviousMonthBarChart5, 1, 5)

        showBarChart(mPreviousMonthBarChart6, 1, 6)

    }

    /**
     * Each chart field is lateinit and is assigned in onCreateView, so this assumes the view was
     * created; otherwise the first clear() call throws UninitializedPropertyAccessException.
     */
    override fun onDetach() {
        super.onDetach()
        mPreviousMonthLineChart1.clear()
        mPreviousMonthLineChart2.clear()
        mPreviousMonthLineChart3.clear()
        mPreviousMonthLineChart4.clear()
        mPreviousMonthLineChart5.clear()
        mPreviousMonthLineChart6.clear()

        mPreviousMonthBarChart1.clear()
        mPreviousMonthBarChart2.clear()
        mPreviousMonthBarChart3.clear()
        mPreviousMonthBarChart4.clear()
        mPreviousMonthBarChart5.clear()
        mPreviousMonthBarChart6.clear()
    }


    //设置标题年月
    private fun setTittleDate() {
        // monthIndex is zero-based like Calendar.MONTH, hence the + 1. In March onCreateView
        // stores monthIndex 1 and the title shows 2月. In January it stores 11 with the previous
        // year and the title shows 12月.
        mSleepTrendPreviousMonthTittleView.text = "${TimeSelector.yearIndex}年${TimeSelector.monthIndex + 1}月"
    }

    //dataModel-各指標-表格-流程介紹:
    private fun showBarChart(barChart: BarChart, timeModel: Int, dataModel: Int) {
        // dataModel 7 reads brainToxinTrendBarData and every other value reads sleepBarData, each
        // from a new MyBarData.
        var barData =
            if (dataModel != 7) {
                MyBarData(timeModel, dataModel).sleepBarData
            } else {
                MyBarData(timeModel, dataModel).brainToxinTrendBarData
            }

        // Null data and zero-entry data both end with only the no-data text set. Calendar.MONTH is
        // zero-based, so MONTH - 1 + 1 is the one-based number of the previous month. In March
        // MONTH is 2 and the text names 2月, while January (MONTH 0) wraps to 12月 of the year
        // before.
        if (barData == null) {
            if (calendar.get(Calendar.MONTH) == 0) {
                barChart.setNoDataText("尚无" + (calendar.get(Calendar.YEAR) - 1) + "年12月纪录")
            } else {
                barChart.setNoDataText("尚无" + calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) - 1 + 1) + "月纪录")
            }
        } else if (barData.getEntryCount() == 0) {
            if (calendar.get(Calendar.MONTH) == 0) {
                barChart.setNoDataText("尚无" + (calendar.get(Calendar.YEAR) - 1) + "年12月纪录")
            } else {
                barChart.setNoDataText("尚无" + calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) - 1 + 1) + "月纪录")
            }
        } else {
            // This disables the chart's current description, which is then replaced below by a new
            // Description object; that new object is enabled by default, so this disable does not
            // carry over to it.
            val ll1 = barChart.getDescription()
            ll1.setEnabled(false)

            barChart.setData(barData)//最重要的数据

            logd("這個vData.data是$barData")

            //玩具描述---start:
            val description = Description()
            // The text names the unit of the values for each dataModel, and any other model gets
            // an empty string.
            description.setText(
                when (dataModel) {
                    1, 2, 3, 4 -> "分钟"
                    5 -> "指数"
                    6 -> "百分比%"
                    7 -> "β淀粉蛋白"
                    else -> ""
                }
            )
            description.setTextSize(13f)
            // Description.setPosition takes pixel coordinates, so this placement does not scale
            // with screen density.
            when (dataModel) {
                6 -> description.setPosition(100f, 45f)
                7 -> description.setPosition(125f, 35f)
                else -> description.setPosition(85f, 45f)
            }


            // The arguments are left, top, right, bottom in dp, giving 35 above the plot, 15 below
            // it and none at the sides.
            barChart.setExtraOffsets(0f, 35f, 0f, 15f)//上下左右空白:
            barChart.setDescription(description)
            //玩具描述---end:

            //玩具 Legend---start:
            val legend = barChart.getLegend()!!
            legend.setEnabled(true)

            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
            legend.setTextSize(13f)
            legend.setWordWrapEnabled(true)
            //玩具 Legend---end:

            /*玩具 XAxis---start:*/
            val xAxis = barChart.getXAxis()!!
            xAxis.setEnabled(true)
            // Labels each x value as a day of the month, truncated by toInt. For example, 5.0
            // gives 5日, while 0.0 and negative values get an empty label.
            val month = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return if (value > 0) {
                        "${value.toInt()}日"
                    } else ""
                }
            }

            xAxis.setDrawGridLines(true)
            xAxis.setDrawAxisLine(true)
            xAxis.setDrawLabels(true)
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setTextSize(13f)
            // Granularity 1 keeps labels at whole steps, so truncation in the formatter cannot
            // print the same day twice, as 5.0 and 5.5 would.
            xAxis.setGranularity(1f)
            xAxis.setValueFormatter(month)
            /*玩具 XAxis---end:*/

            //玩具 Y轴---start:
            val rightAxis = barChart.getAxisRight()!!
            rightAxis.setEnabled(false)

            val leftAxis: YAxis = barChart.getAxisLeft()
            leftAxis.setAxisMinimum(0f)
            // Both axes animate over 3000 ms each, while the line charts use a 1500 ms x-only
            // animation.
            barChart.animateXY(3000, 3000)
            // Only dataModel 7 gets the extra left-axis setup with a fixed range; the other models
            // keep only the zero value set by setAxisMinimum(0f).
            when (dataModel) {
                7 -> {
                    //β淀粉蛋白图表的额外Y轴设置
                    barChart.setDrawValueAboveBar(true)
                    barChart.setPinchZoom(false)//禁止使用双指缩放
                    // The fixed range from -6 to 6 overrides the minimum of 0 set above, so
                    // negative bars sit below the gray zero line.
                    leftAxis.setAxisMaximum(6f)
                    leftAxis.setAxisMinimum(-6f)
                    leftAxis.setSpaceTop(25f)
                    leftAxis.setSpaceBottom(25f)
                    leftAxis.setDrawZeroLine(true)
                    leftAxis.setZeroLineColor(Color.GRAY)
                    leftAxis.setZeroLineWidth(2f)
                }
            }
            //玩具 Y轴---end:
            barChart.invalidate()
        }
    }

    //各指標-折線圖-流程介紹:
    private fun showLineChart(chart: LineChart, timeModel: Int, dataModel: Int) {

        // clear() runs before new data is looked up, the same call onDetach makes on every chart.
        chart.clear()
        // sleepLineData can be null or hold no entries, and both cases are handled below.
        val lineData =
            MyLineData(
                timeModel,
                dataModel
            ).sleepLineData
        // The log builds a second MyLineData with the same arguments, only to read
        // isHaveSleepLineData.
        logd("haveLineData是" + MyLineData(
            timeModel,
            dataModel
        ).isHaveSleepLineData + "最後的sleepDailyPieData是" + lineData)

        // A null result and a result whose getEntryCount() is 0 both leave the chart without data and
        // only set the no-data text, so no description, legend or axis setup runs for an empty month.
        if (lineData == null) {//沒有紀錄
            // Uses the same previous-month wording and January wrap as showBarChart.
            if (calendar.get(Calendar.MONTH) == 0) {
                chart.setNoDataText("尚无" + (calendar.get(Calendar.YEAR) - 1) + "年12月纪录")
            } else {
                chart.setNoDataText("尚无" + calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) - 1 + 1) + "月纪录")
            }
        } else if (lineData.getEntryCount() == 0) {
            if (calendar.get(Calendar.MONTH) == 0) {
                chart.setNoDataText("尚无" + (calendar.get(Calendar.YEAR) - 1) + "年12月纪录")
            } else {
                chart.setNoDataText("尚无" + calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) - 1 + 1) + "月纪录")

            }
        } else {
            val ll1 = chart.getDescription()
            ll1.setEnabled(false)

            chart.setData(lineData)//最重要的数据

            logd("這個vData.data是$lineData")

            //玩具描述---start:
            val description = Description()
            // Uses the same units as the bar charts, but with no dataModel 7 case, so any model
            // outside 1 to 6 gets an empty text here.
            description.setText(
                when (dataModel) {
                    1, 2, 3, 4 -> "分钟"
                    5 -> "指数"
                    6 -> "百分比%"
                    else -> ""
                }
            )
            description.setTextSize(13f)
            when (dataModel) {
                6 -> description.setPosition(100f, 45f)
                else -> description.setPosition(85f, 45f)
            }

            chart.setExtraOffsets(0f, 35f, 0f, 15f)//上下左右空白:
            chart.setDescription(description)
            //玩具描述---end:

            //玩具 Legend---start:
            val legend = chart.getLegend()!!
            legend.setEnabled(true)

            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
            legend.setTextSize(13f)
            legend.setWordWrapEnabled(true)
            //玩具 Legend---end:

            /*玩具 XAxis---start:*/
            val xAxis = chart.getXAxis()!!
            xAxis.setEnabled(true)
            // The same day-of-month formatter as the bar chart's x axis: values of 0 or less get
            // no label.
            val month = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return if (value > 0) {
                        "${value.toInt()}日"
                    } else ""
                }
            }

            xAxis.setDrawGridLines(true)
            xAxis.setDrawAxisLine(true)
            xAxis.setDrawLabels(true)
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setTextSize(13f)
            xAxis.setGranularity(1f)
            xAxis.setValueFormatter(month)
            /*玩具 XAxis---end:*/

            /*玩具 Y轴---start:*/
            val rightAxis: ComponentBase = chart.getAxisRight()!!
            rightAxis.setEnabled(false)

            val leftAxis: AxisBase = chart.getAxisLeft()
            leftAxis.setAxisMinimum(0f)
            /*玩具 Y轴---end:*/

            chart.animateX(1500)

            // Only the percentage chart, dataModel 6, gets reference lines. A dashed high line at
            // 25 has its label above the right end, and a low line at 15 has its label below; both
            // are on the left axis.
            if (dataModel == 6) {
                //百分比图表的高标线和低标线
                val n = 25f
                // n.toInt() drops the fraction, so the label reads 25% rather than 25.0%.
                val name = "高标线${n.toInt()}%"

                val ll = LimitLine(n, name)
                ll.setLineWidth(4f)
                // Arguments are dash length 10, gap 10 and phase 0.
                ll.enableDashedLine(10f, 10f, 0f)
                ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP)
                ll.setTextSize(10f)

                val n1 = 15f
                val name1 = "低标线${n1.toInt()}%"

                val ll1 = LimitLine(n1, name1)
                ll1.setLineWidth(4f)
                ll1.enableDashedLine(10f, 10f, 0f)
                ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM)
                ll1.setTextSize(10f)

                // Drawing behind the data is set on both axes, but only the left axis gets limit
                // lines here.
                leftAxis.setDrawLimitLinesBehindData(true)

                xAxis.setDrawLimitLinesBehindData(true)

                leftAxis.addLimitLine(ll)
                leftAxis.addLimitLine(ll1)

            }

            // notifyDataSetChanged recomputes the axis ranges from the data before invalidate
            // redraws the chart.
            chart.notifyDataSetChanged()
            chart.invalidate()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to container; the fragment framework adds the returned view
        // itself.
        val root = inflater.inflate(R.layout.fragment_last_month, container, false)

        // Runs before onViewCreated, so the title and chart setup see the previous month. January
        // (MONTH 0) maps to index 11 of the previous year, and any other month maps to MONTH - 1
        // of the same year; for example, MONTH 4 gives monthIndex 3.
        if (calendar.get(Calendar.MONTH) == 0) {
            TimeSelector.yearIndex = calendar.get(Calendar.YEAR) - 1
            TimeSelector.monthIndex = 11
        } else {
            TimeSelector.yearIndex = calendar.get(Calendar.YEAR)
            TimeSelector.monthIndex = calendar.get(Calendar.MONTH) - 1
        }

        // Every lateinit view field used by onViewCreated and onDetach is assigned in this method.
        mSleepTrendPreviousMonthTittleView = root.findViewById(R.id.mSleepTrendPreviousMonthTittleView)
        // 上月睡眠趋势-start
        mPreviousMonthLineChart1 = root.findViewById<LineChart>(R.id.mPreviousMonthLineChart1)
        mPreviousMonthLineChart2 = root.findViewById<LineChart>(R.id.mPreviousMonthLineChart2)
        mPreviousMonthLineChart3 = root.findViewById<LineChart>(R.id.mPreviousMonthLineChart3)
        mPreviousMonthLineChart4 = root.findViewById<LineChart>(R.id.mPreviousMonthLineChart4)
        mPreviousMonthLineChart5 = root.findViewById<LineChart>(R.id.mPreviousMonthLineChart5)

        mPreviousMonthBarChart1 = root.findViewById<BarChart>(R.id.mPreviousMonthBarChart1)
        mPreviousMonthBarChart2 = root.findViewById<BarChart>(R.id.mPreviousMonthBarChart2)
        mPreviousMonthBarChart3 = root.findViewById<BarChart>(R.id.mPreviousMonthBarChart3)
        mPreviousMonthBarChart4 = root.findViewById<BarChart>(R.id.mPreviousMonthBarChart4)
        mPreviousMonthBarChart5 = root.findViewById<BarChart>(R.id.mPreviousMonthBarChart5)

        mPreviousMonthBarChart6 = root.findViewById<BarChart>(R.id.mPreviousMonthBarChart6)
        mPreviousMonthLineChart6 = root.findViewById<LineChart>(R.id.mPreviousMonthLineChart6)

        return root
    }
    // 上月睡眠趋势-end

}
