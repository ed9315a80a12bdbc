/*
 * Shows step counts for the previous calendar month as a line chart and a bar chart. onCreateView
 * inflates the layout, binds the views and writes the previous month into the shared TimeSelector
 * year and month fields. onViewCreated then builds the title from those fields and fills both
 * charts from MyLineData and MyBarData, each created with the same mode arguments. When a data
 * source returns null or an empty set, that chart gets a "no records" message naming the previous
 * month instead. onDetach clears both charts, so it relies on onCreateView having bound them.
 */
package com.caltetix.biobridge.fan.analysis.sport.fragments

import android.annotation.SuppressLint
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
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import fan.zhang.utils.logd
import java.util.Calendar

class SportTrendLastMonthFragment : Fragment() {

    lateinit var root: View
    private lateinit var mSportLastMonthTrendTittleView: TextView
    private lateinit var mBarSportLastMonthChart1: BarChart
    private lateinit var mLineSporLastMonthChart1: LineChart


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_sport_last_month, container, false)
        mSportLastMonthTrendTittleView = root.findViewById(R.id.mSportLastMonthTrendTittleView)
        val c = Calendar.getInstance()
        // 默认显示上个月；一月时回到上一年十二月
        if (c.get(Calendar.MONTH) != 0) {
            // Calendar.MONTH is zero-based, and monthIndex keeps that base. A call in March (MONTH
            // 2) stores 1, which setTittleDate shows as month 2.
            TimeSelector.yearIndex = c.get(Calendar.YEAR)
            TimeSelector.monthIndex = c.get(Calendar.MONTH) - 1
        } else {
            TimeSelector.yearIndex =  c.get(Calendar.YEAR)-1
            TimeSelector.monthIndex = 11
        }
        // Both charts must be bound here because onViewCreated and onDetach use them without
        // checks.
        mLineSporLastMonthChart1 = root.findViewById(R.id.mLineSporLastMonthChart1)
        mBarSportLastMonthChart1 = root.findViewById(R.id.mBarSportLastMonthChart1)
        return root
    }

    /**
     * Clears both charts when the fragment is detached.
     */
    override fun onDetach() {
        super.onDetach()
        // Clearing drops the chart data, so a later onViewCreated starts from empty charts.
        mLineSporLastMonthChart1.clear()
        mBarSportLastMonthChart1.clear()
    }

    /**
     * init the view
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // Reads the TimeSelector values written in onCreateView, so it must run after that method.
        // Any other writer of those shared fields changes the title too.
        setTittleDate()

        // The pair 1, 1 is passed unchanged as timeModel and dataModel to the MyLineData and
        // MyBarData constructors. The line chart is filled before the bar chart.
        showLineChart(mLineSporLastMonthChart1, 1, 1)
        showBarChart(mBarSportLastMonthChart1, 1, 1)
    }

    /**
     * setTittleDate:设置时间显示
     */
    @SuppressLint("SetTextI18n")
    private fun setTittleDate() {
        // Adds 1 to the zero-based monthIndex for display. For example, monthIndex 11 after a
        // January start gives "(year-1)年12月".
        mSportLastMonthTrendTittleView.text =
                "${TimeSelector.yearIndex}年${TimeSelector.monthIndex+1}月"
    }


    /**
     * showBarChart:柱状图
     */
    private fun showBarChart(view: BarChart, timeModel: Int, dataModel: Int): Unit {
        // The "no records" text takes the previous month from a fresh Calendar rather than from
        // TimeSelector, using the same January rule as onCreateView.
        val c = Calendar.getInstance()
        val vData = MyBarData(timeModel, dataModel)
        val temp = vData.getSportBarData()
        // A null result and an empty data set both end with only setNoDataText. No data is
        // assigned, so the chart keeps showing that text.
        if (temp == null) {
            val vstr = StringBuilder()
            if (c.get(Calendar.MONTH) == 0) {
                val vyear = c.get(Calendar.YEAR)
                vstr.append("尚无")
                    .append(vyear - 1)
                    .append("年12月纪录")

            } else {
                val vyear = c.get(Calendar.YEAR)
                // vmonth is the zero-based previous month and is shown as vmonth + 1. In June
                // (MONTH 5), vmonth is 4 and the text reads "5月".
                val vmonth = c.get(Calendar.MONTH) - 1
                vstr.append("尚无")
                    .append(vyear)
                    .append('年')
                    .append(vmonth + 1)
                    .append("月纪录")
            }
            view.setNoDataText(vstr.toString())

        } else if (temp.entryCount == 0) {
            val vstr = StringBuilder()
            if (c.get(Calendar.MONTH) == 0) {
                val vyear = c.get(Calendar.YEAR)
                vstr.append("尚无")
                    .append(vyear - 1)
                    .append("年12月纪录")

            } else {
                val vyear = c.get(Calendar.YEAR)
                val vmonth = c.get(Calendar.MONTH) - 1
                vstr.append("尚无")
                    .append(vyear)
                    .append('年')
                    .append(vmonth + 1)
                    .append("月纪录")
            }
            view.setNoDataText(vstr.toString())

        } else {
            // Disabling the default description is followed by assigning a new Description below.
            // Only that new object's text, size and position are drawn.
            view.description.isEnabled = false

            view.data = temp
            logd("這個vData.data是$temp")

            //设置图表描述
            val description = Description()
            description.text = "步数"
            description.textSize = 13f
            // The position is given in pixels on the chart. The top extra offset of 35 leaves room
            // so the label does not overlap the plot.
            description.setPosition(85f, 45f)
            view.setExtraOffsets(0f, 35f, 0f, 15f)
            view.description = description


            //图例
            val l = view.legend
            l.isEnabled = true
            l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            l.textSize = 13f
            l.isWordWrapEnabled = true

            //X轴
            val xAxis = view.xAxis
            xAxis.isEnabled = true
            //x轴显示值
            val valueFormatter = object : ValueFormatter() {
                // Positive x values are truncated to whole numbers with 日 appended, so 3.7 becomes
                // "3日". Zero and negative values get a blank label.
                override fun getFormattedValue(value: Float): String {
                    return if (value > 0) "${value.toInt()}日" else ""
                }
            }
            xAxis.setDrawGridLines(true)//绘制网格线
            xAxis.setDrawAxisLine(true)//绘制线条
            xAxis.setDrawLabels(true)//绘制标签
            xAxis.position = XAxis.XAxisPosition.BOTTOM//设置X轴位置
            xAxis.textSize = 13f//设置X轴文字大小

            // A granularity of 1 keeps axis steps at whole numbers, so the truncating formatter
            // never prints the same day twice.
            xAxis.granularity = 1f
            xAxis.valueFormatter = valueFormatter

            //Y轴
            val rightAxis = view.axisRight
            rightAxis.isEnabled = false

            val leftAxis = view.axisLeft
            // Only the minimum is fixed for the bar chart. Its maximum follows the data, unlike
            // the line chart's fixed top.
            leftAxis.axisMinimum = 0f


            // The animation itself redraws the chart, so the data appears from zero over 3000 ms
            // on both axes.
            view.animateXY(3000, 3000)
            view.invalidate()
        }
    }


    /**
     * showLineChart:折线图
     */
    private fun showLineChart(view: LineChart, timeModel: Int, dataModel: Int) {
        val c = Calendar.getInstance()
        val vData = MyLineData(timeModel, dataModel)
        // Unlike the bar path, the line data is read as a property. The null and empty cases are
        // then handled the same way.
        val temp = vData.sportLineData
        if (temp == null) {
            val vstr = StringBuilder()
            if (c.get(Calendar.MONTH) == 0) {
                val vyear = c.get(Calendar.YEAR)
                vstr.append("尚无")
                    .append(vyear - 1)
                    .append("年12月纪录")

            } else {
                val vyear = c.get(Calendar.YEAR)
                val vmonth = c.get(Calendar.MONTH) - 1
                vstr.append("尚无")
                    .append(vyear)
                    .append('年')
                    .append(vmonth + 1)
                    .append("月纪录")
            }
            view.setNoDataText(vstr.toString())

        } else if (temp.entryCount == 0) {
            val vstr = StringBuilder()
            if (c.get(Calendar.MONTH) == 0) {
                val vyear = c.get(Calendar.YEAR)
                vstr.append("尚无")
                    .append(vyear - 1)
                    .append("年12月纪录")

            } else {
                val vyear = c.get(Calendar.YEAR)
                val vmonth = c.get(Calendar.MONTH) - 1
                vstr.append("尚无")
                    .append(vyear)
                    .append('年')
                    .append(vmonth + 1)
                    .append("月纪录")
            }
            view.setNoDataText(vstr.toString())

        } else {
            view.description.isEnabled = false

            view.data = temp
            logd("這個vData.data是$temp")

            //设置图表描述
            val description = Description()
            description.text = "步数"
            description.textSize = 13f
            description.setPosition(85f, 45f)
            view.setExtraOffsets(0f, 35f, 0f, 15f)
            view.description = description


            //图例
            val l = view.legend
            l.isEnabled = true
            l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            l.textSize = 13f
            l.isWordWrapEnabled = true

            //X轴
            val xAxis = view.xAxis
            xAxis.isEnabled = true
            //x轴显示值
            val valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return if (value > 0) "${value.toInt()}日" else ""
                }
            }
            xAxis.setDrawGridLines(true)//绘制网格线
            xAxis.setDrawAxisLine(true)//绘制线条
            xAxis.setDrawLabels(true)//绘制标签
            xAxis.position = XAxis.XAxisPosition.BOTTOM//设置X轴位置
            xAxis.textSize = 13f//设置X轴文字大小

            xAxis.granularity = 1f
            xAxis.valueFormatter = valueFormatter

            //Y轴
            val rightAxis = view.axisRight
            rightAxis.isEnabled = false

            val leftAxis = view.axisLeft
            leftAxis.axisMinimum = 0f
            // The line chart's y range is fixed at 0 to 20000. Values above 20000 fall outside the
            // drawn range.
            leftAxis.axisMaximum = 20000f


            view.animateX(1500)
            // Recomputes the chart's internal ranges after the data and axis limits above are set.
            // invalidate then requests the redraw.
            view.notifyDataSetChanged()
            view.invalidate()
        }
        }

    }
