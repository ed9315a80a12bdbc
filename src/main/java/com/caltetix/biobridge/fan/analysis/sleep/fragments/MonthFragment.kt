/*
 * Shows one month of sleep statistics as six line charts and six bar charts. onCreateView sets the
 * shared TimeSelector to the current year and month and binds the title view and the twelve
 * charts. onViewCreated then writes the title and fills each chart with time model 2 and data
 * models 1 to 6, so onCreateView must run first. Both show methods build data through MyLineData
 * or MyBarData, show a no-data text when it is null or empty, and otherwise set the unit label,
 * legend and axes and redraw. onDetach clears every chart.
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
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import fan.zhang.utils.logd
import java.util.Calendar

class MonthFragment : Fragment() {
    lateinit var root: View

    private lateinit var mSleepTrendTittleView: TextView

    private lateinit var mLineChart1: LineChart
    private lateinit var mLineChart2: LineChart
    private lateinit var mLineChart3: LineChart
    private lateinit var mLineChart4: LineChart
    private lateinit var mLineChart5: LineChart
    private lateinit var mLineChart6: LineChart

    private lateinit var mBarChart1: BarChart
    private lateinit var mBarChart2: BarChart
    private lateinit var mBarChart3: BarChart
    private lateinit var mBarChart4: BarChart
    private lateinit var mBarChart5: BarChart
    private lateinit var mBarChart6: BarChart

    private fun setTittleDate() {
        // monthIndex holds the zero-based Calendar.MONTH value, so 1 is added for display; for
        // example, year 2023 and monthIndex 0 give "2023年1月".
        mSleepTrendTittleView.text = "${TimeSelector.yearIndex}年${TimeSelector.monthIndex + 1}月"
    }

    /**
     * Data model 7 selects brainToxinTrendBarData and gets its own label position and a signed
     * axis range. Every other model uses sleepBarData.
     */
    private fun showBarChart(view: BarChart, timeModel: Int, dataModel: Int) {
        val mBarData = if (dataModel == 7)
            MyBarData(timeModel, dataModel).brainToxinTrendBarData
        else
            MyBarData(timeModel, dataModel).sleepBarData

        // A null result and a zero result from getEntryCount() both count as no data. The method
        // returns before any styling, so such a chart keeps its default axes and legend.
        if (mBarData == null) {
            view.setNoDataText("尚无本月纪录")
            return
        } else if (mBarData.entryCount == 0) {
            view.setNoDataText("尚无本月纪录")
            return
        }
        //隐藏右下角的label
        val description = view!!.description
        description.isEnabled = false
        // The data is attached before the axes are styled. The invalidate at the end then draws
        // both together.
        view.data = mBarData
        logd("這個vData.data是$mBarData")
        val mChartDescription = Description()
        // The description shows the unit of the y values: minutes for models 1 to 4, an index for
        // 5, a percent for 6, and beta-amyloid for 7. Other models get an empty label.
        mChartDescription.text =
                when (dataModel) {
                    1 -> "分钟"
                    2 -> "分钟"
                    3 -> "分钟"
                    4 -> "分钟"
                    5 -> "指数"
                    6 -> "百分比%"
                    7 -> "β淀粉蛋白"
                    else -> ""
                }
        mChartDescription.textSize = 13f
        // Longer unit labels get a larger x so they stay inside the chart. Models 6 and 7 need 100
        // and 125 instead of 85.
        when (dataModel) {
            7 -> mChartDescription.setPosition(125f, 35f)
            6 -> mChartDescription.setPosition(100f, 45f)
            else -> mChartDescription.setPosition(85f, 45f)
        }
        // A top offset of 35 leaves room for the description at y 35 to 45. The bottom offset of
        // 15 leaves room for the legend.
        view.setExtraOffsets(0f, 35f, 0f, 15f)
        view.description = mChartDescription
        // 图例
        val legend = view.legend
        legend.isEnabled = true//设置图例启用或禁用
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.textSize = 13f

        legend.isWordWrapEnabled = true

        //--------------------------XAxis x坐标信息设置--------------------------
        val xAxis = view.xAxis
        xAxis.isEnabled = true

        // Only positive x values get a label; for example, 12.0 becomes "12日", while 0 and
        // negative values show nothing.
        val valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return if (value > 0)
                    "${value.toInt()}日"
                else ""
            }
        }
        xAxis.setDrawGridLines(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 13f
        xAxis.valueFormatter = valueFormatter //设置格式
        // A granularity of 1 keeps the axis steps on whole days. Without it, 1.5 would also be
        // labelled "1日" and repeat the label.
        xAxis.granularity = 1f
        //        //-------------------l左边Y轴赋值, 隱藏右邊Y軸

        val axisRight = view.axisRight
        axisRight.isEnabled = false // 禁用右侧Y轴

        //------------------modify settings------------------
        val axisLeft = view.axisLeft
        // Models 1 to 6 start the axis at zero. Model 7 gets a fixed range of -6 to 6 below, with
        // a grey zero line, so negative values show.
        if (dataModel != 7) {
            axisLeft.axisMinimum = 0f
        }
        // Both axes animate over 3000 ms.
        view.animateXY(3000, 3000)

        // For model 4, shadows, full-bar highlight and grid background are turned off. Values are
        // drawn inside the bars, and fitBars pads the x range so the edge bars are not cut off.
        if (dataModel == 4) {
            view.setPinchZoom(false)
            view.setDrawGridBackground(false)

            view.setDrawBarShadow(false)
            view.setDrawValueAboveBar(false)
            view.setHighlightFullBarEnabled(false)
            view.setFitBars(true)
        }

        if (dataModel == 7){
            view.setDrawValueAboveBar(true)
            view.setPinchZoom(false)

            axisLeft.axisMaximum = 6f
            axisLeft.axisMinimum = -6f
            axisLeft.setSpaceTop(25f)
            axisLeft.setSpaceBottom(25f)
            axisLeft.setDrawZeroLine(true)
            axisLeft.zeroLineColor = Color.GRAY
            axisLeft.zeroLineWidth = 2f
        }

        // This redraws the chart so the new data and settings take effect.
        view.invalidate() // 刷新


    }

    /**
     * This works like showBarChart, but only uses sleepLineData. It always starts the y axis at
     * zero and animates only the x axis, for 1500 ms.
     */
    private fun showLineChart(view: LineChart, timeModel: Int, dataModel: Int) {
        val lineData = MyLineData(timeModel, dataModel).sleepLineData
        if (lineData == null) {
            view.setNoDataText("尚无本月纪录")
            return
        } else if (lineData.entryCount == 0) {
            view.setNoDataText("尚无本月纪录")
            return
        }
        //隐藏右下角的label
        val description = view!!.description
        description.isEnabled = false
        view.data = lineData
        logd("這個vData.data是$lineData")
        val mChartDescription = Description()
        mChartDescription.text =
                when (dataModel) {
                    1 -> "分钟"
                    2 -> "分钟"
                    3 -> "分钟"
                    4 -> "分钟"
                    5 -> "指数"
                    6 -> "百分比%"
                    else -> ""
                }
        mChartDescription.textSize = 13f
        // These are the same description positions as the bar charts use for model 6 and for other
        // models.
        mChartDescription.setPosition(if (dataModel == 6) 100f else 85f, 45f)
        view.setExtraOffsets(0f, 35f, 0f, 15f)
        view.description = mChartDescription
        // 图例
        val legend = view.legend
        legend.isEnabled = true//设置图例启用或禁用
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.textSize = 13f

        legend.isWordWrapEnabled = true

        //--------------------------XAxis x坐标信息设置--------------------------
        val xAxis = view.xAxis
        xAxis.isEnabled = true

        val valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return if (value > 0)
                    "${value.toInt()}日"
                else ""
            }
        }
        xAxis.setDrawGridLines(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 13f
        xAxis.granularity = 1f
        xAxis.valueFormatter = valueFormatter

        //        //-------------------l左边Y轴赋值, 隱藏右邊Y軸

        val axisRight = view.axisRight
        axisRight.isEnabled = false // 禁用右侧Y轴

        val axisLeft = view.axisLeft
        axisLeft.axisMinimum = 0f

        view.animateX(1500)


        // The percent chart gets dashed guide lines at 25 and 15 on the left axis, with 10-pixel
        // dashes and gaps. The high label sits above its line on the right and the low label sits
        // below its line, so they do not overlap.
        if (dataModel == 6) {
            val high = LimitLine(25f, "高标线25%")// 添加高标线
            high.lineWidth = 4f
            high.enableDashedLine(10f, 10f, 0f)
            high.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
            high.textSize = 10f
            // 低标线（步骤和高标线相似）
            val low = LimitLine(15f, "低标线15%")
            low.lineWidth = 4f
            low.enableDashedLine(10f, 10f, 0f)
            low.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
            low.textSize = 10f
            axisLeft.setDrawLimitLinesBehindData(true)
            xAxis.setDrawLimitLinesBehindData(true)

            axisLeft.addLimitLine(high)
            axisLeft.addLimitLine(low)

        }
        // The chart recomputes its bounds from the new data and axis settings before it is
        // redrawn.
        view.notifyDataSetChanged()
        view.invalidate() // 刷新

    }

    /**
     * Each time the view is created, TimeSelector is reset to the current month, which replaces
     * any earlier year or month. setTittleDate reads these values afterwards.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_month, container, false)

        mSleepTrendTittleView = root.findViewById(R.id.mSleepTrendTittleView)

        //時間設為當下
        val cal = Calendar.getInstance()
        // Calendar.MONTH counts from 0 for January, which is why setTittleDate adds 1.
        TimeSelector.monthIndex = cal[Calendar.MONTH]
        TimeSelector.yearIndex = cal[Calendar.YEAR]

        mLineChart1 = root.findViewById(R.id.mLineChart1)
        mLineChart2 = root.findViewById(R.id.mLineChart2)
        mLineChart3 = root.findViewById(R.id.mLineChart3)
        mLineChart4 = root.findViewById(R.id.mLineChart4)
        mLineChart5 = root.findViewById(R.id.mLineChart5)
        mLineChart6 = root.findViewById(R.id.mLineChart6)

        mBarChart1 = root.findViewById(R.id.mBarChart1)
        mBarChart2 = root.findViewById(R.id.mBarChart2)
        mBarChart3 = root.findViewById(R.id.mBarChart3)
        mBarChart4 = root.findViewById(R.id.mBarChart4)
        mBarChart5 = root.findViewById(R.id.mBarChart5)
        mBarChart6 = root.findViewById(R.id.mBarChart6)

        return root
    }

    /**
     * The data is removed from all twelve charts when the fragment detaches from its activity.
     */
    override fun onDetach() {
        super.onDetach()
        mLineChart1.clear()
        mLineChart2.clear()
        mLineChart3.clear()
        mLineChart4.clear()
        mLineChart5.clear()
        mLineChart6.clear()

        mBarChart1.clear()
        mBarChart2.clear()
        mBarChart3.clear()
        mBarChart4.clear()
        mBarChart5.clear()
        mBarChart6.clear()
    }

    /**
     * The views bound in onCreateView are filled here. Each data model from 1 to 6 gets one line
     * chart and one bar chart, all with time model 2.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTittleDate()
        showLineChart(mLineChart1, 2, 1)
        showLineChart(mLineChart2, 2, 2)
        showLineChart(mLineChart3, 2, 3)
        showLineChart(mLineChart4, 2, 4)
        showLineChart(mLineChart5, 2, 5)
        showLineChart(mLineChart6, 2, 6)

        showBarChart(mBarChart1, 2, 1)
        showBarChart(mBarChart2, 2, 2)
        showBarChart(mBarChart3, 2, 3)
        showBarChart(mBarChart4, 2, 4)
        showBarChart(mBarChart5, 2, 5)
        showBarChart(mBarChart6, 2, 6)

    }

}
