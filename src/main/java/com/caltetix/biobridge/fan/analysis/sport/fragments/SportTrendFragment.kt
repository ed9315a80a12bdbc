/*
 * Shows one month of step data as a line chart and a bar chart, with the year and month as a
 * title. onCreateView inflates the layout, binds the title and both charts, and writes the current
 * year and month into the shared TimeSelector. onViewCreated runs afterwards: it builds the title
 * from those TimeSelector values and fills each chart from MyLineData or MyBarData. Both chart
 * methods set up legends and axes the same way. The charts are cleared when the fragment detaches.
 */
package com.caltetix.biobridge.fan.analysis.sport.fragments

import android.support.v4.app.Fragment

import android.os.Bundle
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

/**
 * The lateinit view fields are bound in onCreateView, so every method that touches them must run
 * after it.
 */
class SportTrendFragment : Fragment() {
    private lateinit var mBarSportChart1: BarChart
    private lateinit var mLineSporChart1: LineChart
    private lateinit var mSportTrendTittleView: TextView
    lateinit var root: View


    private fun setTittleDate() {
        // Calendar.MONTH counts from zero, so a monthIndex of 0 is shown as 1月 after the +1.
        mSportTrendTittleView.text= TimeSelector.yearIndex.toString() + "年" + (TimeSelector.monthIndex+1) + "月"

    }

    private fun showBarChart(barChart: BarChart, dateType:Int, type:Int) {
        // If the data is null or has no entries, the chart gets only the no-data text and the
        // method returns before any axis, legend or animation setup.
        val vData = MyBarData(dateType,type).getSportBarData() ?: run {
            barChart.setNoDataText("尚无本月纪录")
            return
        }
        if(vData.entryCount==0) {
            barChart.setNoDataText("尚无本月纪录")
            return
        }
        // The default description is turned off, then replaced further down by a custom
        // Description labelled 步数.
        barChart.description.isEnabled = false

        // set data
        barChart.data = vData
        logd("這個vData.data是$vData")
        val description = Description()
        description.text = "步数"
        description.textSize = 13f
        description.setPosition(85.0f, 45.0f)
        // The extra 35 at the top leaves room for the description placed at (85, 45).
        barChart.setExtraOffsets(0f, 35f, 0f, 15f)
        barChart.description = description

        val legend = barChart.legend
        // modify the legend ...
        legend.isEnabled = true
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.textSize = 13f
        legend.isWordWrapEnabled = true

        val xAxis = barChart.xAxis
        xAxis.isEnabled = true

        // An x value of 5.0 is labelled 5日, while 0 and negative values get an empty label.
        val valueFormatter = object : ValueFormatter() {

            override fun getFormattedValue(value: Float): String {
                return if (value > 0) {
                    value.toInt().toString() + "日"

                } else ""
            }
        }

        xAxis.setDrawGridLines(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 13f
        // A granularity of 1 keeps the axis labels on whole days, so fractional positions never
        // get a label.
        xAxis.granularity = 1f
        xAxis.valueFormatter = valueFormatter


        val axis2 = barChart.axisRight
        // Only the left axis is shown, so it alone sets the value scale.
        axis2.isEnabled = false
        val axis = barChart.axisLeft


        axis.axisMinimum = 0f
        // The scale is fixed from 0 to 20000 steps instead of following the data.
        axis.axisMaximum = 20000f
        // The animation redraws the chart, and invalidate asks for a redraw at once as well.
        barChart.animateXY(3000, 3000)
        barChart.invalidate()

    }


    /**
     * This has the same guard and the same setup as showBarChart, but for the line chart with its
     * own data source.
     */
    private fun showLineChart(lineChart: LineChart, dateType:Int, type:Int) {
        val vData = MyLineData(dateType, type).sportLineData ?: run {
            lineChart.setNoDataText("尚无本月纪录")
            return
        }
        if(vData.entryCount==0) {
            lineChart.setNoDataText("尚无本月纪录")
            return
        }
        lineChart.description.isEnabled = false

        // set data
        lineChart.data = vData
        logd("這個vData.data是$vData")
        val description = Description()
        description.text = "步数"
        description.textSize = 13f
        description.setPosition(85.0f, 45.0f)
        lineChart.setExtraOffsets(0f, 35f, 0f, 15f)
        lineChart.description = description

        val legend = lineChart.legend
        // modify the legend ...
        legend.isEnabled = true
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.textSize = 13f
        legend.isWordWrapEnabled = true

        val xAxis = lineChart.xAxis
        xAxis.isEnabled = true

        val valueFormatter = object : ValueFormatter() {

            override fun getFormattedValue(value: Float): String {
                return if (value > 0) {
                    value.toInt().toString() + "日"

                } else ""
            }
        }

        xAxis.setDrawGridLines(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 13f
        xAxis.granularity = 1f
        xAxis.valueFormatter = valueFormatter


        val axis2 = lineChart.axisRight
        axis2.isEnabled = false

        val axis = lineChart.axisLeft
        axis.axisMinimum = 0f
        axis.axisMaximum = 20000f
        lineChart.animateX(1500)
        // notifyDataSetChanged makes the chart recompute its bounds from the new data before the
        // redraw.
        lineChart.notifyDataSetChanged()
        lineChart.invalidate()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_sport_month, container, false)
        mSportTrendTittleView= root.findViewById(R.id.mSportTrendTittleView)
        val date = Calendar.getInstance()
        // Each new view resets the shared TimeSelector to the current month and year, so any
        // earlier selection is overwritten.
        TimeSelector.monthIndex=date.get(Calendar.MONTH)
        TimeSelector.yearIndex=date.get(Calendar.YEAR)
        mLineSporChart1= root.findViewById(R.id.mLineSporChart1)
        mBarSportChart1= root.findViewById(R.id.mBarSportChart1)
        return root
    }
    override fun onDetach() {
        super.onDetach()
        // Clearing removes each chart's data.
        mLineSporChart1.clear()
        mBarSportChart1.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title reads TimeSelector only after onCreateView has set it.
        setTittleDate()
        // 改月份腳位釘這裡
        showLineChart(mLineSporChart1,2,1)
        showBarChart(mBarSportChart1,2,1)
    }

}
