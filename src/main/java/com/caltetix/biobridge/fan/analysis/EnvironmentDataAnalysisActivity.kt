/*
 * Fetches air-quality data for the device's location from the WAQI geo feed with Volley, fills
 * text views with the current readings, and draws three forecast line charts for O3, PM2.5 and
 * UVI. Control runs from initView to getEnvirnomentData, which builds the URL from the
 * coordinates, then to sendEnvironmentApi; on success, setEnvironmentData parses the response and
 * showLineChart draws each chart. State is shared through DataBase: setEnvironmentData stores the
 * EnvironmentData record, and getEnvironmentTrendData stores max, min and avg entry lists per
 * pollutant. showLineChart reads those lists back through MyLineData, so charts are drawn only
 * after parsing finishes. Forecast days become x values by day of month, and days in the next
 * month continue past this month's length.
 */
package com.caltetix.biobridge.fan.analysis

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.caltetix.biobridge.R
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.customview.ColorFilterImageView
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.EnvironmentData
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.views.HealthDataV2IndexProgressView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import fan.zhang.utils.logd

import org.jetbrains.anko.sdk27.coroutines.onClick

import org.json.JSONArray
import org.json.JSONObject

import java.util.Calendar

/**
 * Screen that requests, shows and charts the environment readings; all work starts from initView
 * and runs again only if the activity is recreated.
 */
class EnvironmentDataAnalysisActivity : BaseActivity() {
    /**
     * Assigned in initView before the request is sent, so the success callback that draws into
     * these charts always finds them initialised.
     */
    private lateinit var mO3LineChart: LineChart
    private lateinit var mPM25LineChart: LineChart
    private lateinit var mUVILineChart: LineChart

    override val layoutId: Int = R.layout.activity_environment_data_analysis

    /**
     * The chart lookups must come before getEnvirnomentData, because the response callback calls
     * showLineChart on these fields.
     */
    override fun initView() {
        mO3LineChart = findViewById(R.id.mO3LineChart1)
        mPM25LineChart = findViewById(R.id.mPM25LineChart1)
        mUVILineChart = findViewById(R.id.mUVILineChart1)
        getEnvirnomentData()
    }

    override fun isTransStatusBarTheme(): Boolean {
        return true
    }

    @SuppressLint("MissingPermission")
    private fun getEnvirnomentData() {
        try {
            // Coordinates from MyLocationManager.getLatitude and getLongitude are preferred; the
            // bdlatitude and bdlongitude pair from bDlocation is used only when either of the
            // first two is null.
            val latitude = MyLocationManager.getLatitude()
            val longitude = MyLocationManager.getLongitude()
            val location = MyLocationManager.bDlocation
            val bd_latitude = location?.bdlatitude
            val bd_longitude = location?.bdlongitude
            val url: String
            if (latitude != null && longitude != null) {
                // The URL is the base from BiobridgeSystem followed by feed/geo:lat;lng; for
                // example, latitude 25.03 and longitude 121.56 give feed/geo:25.03;121.56/ plus
                // the token query.
                url =
                    "${BiobridgeSystem.getWaqiUrl()}feed/geo:${latitude.toFloat()};${longitude.toFloat()}/?token=YOUR_WAQI_TOKEN"
            } else if (bd_latitude != null && bd_longitude != null) {
                url =
                    "${BiobridgeSystem.getWaqiUrl()}feed/geo:${bd_latitude.toFloat()};${bd_longitude.toFloat()}/?token=YOUR_WAQI_TOKEN"
            } else {
                // When neither coordinate pair is complete, a long toast is shown and no request
                // is made, so the charts and text views keep their layout defaults.
                Toast.makeText(this, "尚未获得当地位置，无法取得天气预报数据", Toast.LENGTH_LONG).show()
                return
            }
            // A SecurityException thrown by the location reads ends the method with no request and
            // no message to the user.
            sendEnvironmentApi(url)
        } catch (e: SecurityException) {
        }
    }

    @SuppressLint("SetTextI18n")
    private fun sendEnvironmentApi(url: String) {
        // Volley delivers both callbacks on the main thread, so the views can be updated directly.
        // The codes 3, 4 and 5 tell showLineChart which chart it is drawing: they pick the
        // placeholder view and the unit text.
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.GET, url, null, { response ->
                if (response != null) {
                    "空氣品質的reponse是$response".logd()
                    // Parsing must finish before the charts are drawn, because showLineChart reads
                    // the lists that setEnvironmentData stores in DataBase.
                    setEnvironmentData(response)
                    showLineChart(mO3LineChart, 3, 4)
                    showLineChart(mPM25LineChart, 4, 4)
                    showLineChart(mUVILineChart, 5, 4)
                }
            },
            { error ->
                showErrorAlert(error.toString())
            }
        )
        // Each call creates a new request queue for this single request.
        Volley.newRequestQueue(this).add(jsonObjectRequest)
    }

    @SuppressLint("SetTextI18n")
    private fun setEnvironmentData(response: JSONObject) {
        // The user info and its mobile field are dereferenced with !! below, so a null in either
        // throws NullPointerException before the record is stored.
        val userinfo = getUserinfo()

        // getJSONObject throws JSONException when "data" is absent. Nothing in this method catches
        // it, and the same holds for the other required keys read with get.
        val data_object: JSONObject = response.getJSONObject("data")
        // The aqi value is converted through its text, so a value whose text is not a number
        // throws NumberFormatException.
        val aqi = data_object.get("aqi").toString().toFloat()
        val attributions_array = data_object.get("attributions") as JSONArray
        // Only the first attribution entry is used to name the measuring station.
        val attributions_Object = attributions_array.get(0) as JSONObject
        val response_name =
            attributions_Object.get("name").toString()
        // For example, the name "City (Central)" has '(' at index 5 and ')' at index 13, so the
        // station name becomes "Central". If either bracket is missing, the full name is kept.
        val start = response_name.indexOf("(")
        val end = response_name.indexOf(")")
        // Use the text inside the parentheses as the station name when present
        var measuring_stating_name = response_name
        if (start >= 0 && end >= 0) {
            measuring_stating_name = response_name.substring(start + 1, end)
        }
        val iaqi_object = data_object.get("iaqi") as JSONObject
        // A pollutant key that the station does not report is read as 0f.
        val howmuchco = iaqi_object.optJSONObject("co")?.get("v")?.toString()
            ?.toFloat() ?: 0f
        val pm2_5 = iaqi_object.optJSONObject("pm25")?.get("v")?.toString()
            ?.toFloat() ?: 0f
        val howmucho3 = iaqi_object.optJSONObject("o3")?.get("v")?.toString()?.toFloat() ?: 0f
        val howmuchno2 = iaqi_object.optJSONObject("no2")?.get("v")?.toString()?.toFloat() ?: 0f
        val howmuchso2 = iaqi_object.optJSONObject("so2")?.get("v")?.toString()?.toFloat() ?: 0f
        val howmuchp = iaqi_object.optJSONObject("p")?.get("v")?.toString()?.toFloat() ?: 0f
        val time_object = data_object.get("time") as JSONObject
        // The time field "s" is stored as received, without parsing, and is later shown as the
        // data time.
        val recorde_time = time_object.get("s").toString()

        // The stored record is cleared and then replaced with a fresh one built from this
        // response. Its last argument, uvi, is 0f until the daily forecast below writes today's uvi.
        DataBase.environmentData = null
        val EnvirnomentData = EnvironmentData(
            recorde_time,
            measuring_stating_name,
            userinfo!!.mobile!!,
            aqi,
            howmuchco,
            pm2_5,
            howmucho3,
            howmuchno2,
            howmuchso2,
            howmuchp,
            0f
        )
        DataBase.environmentData = EnvirnomentData

        // "forecast" is required, but "daily" is optional. Without it, no trend lists are written
        // and uvi stays 0f. When "daily" is present, getJSONArray requires all three arrays.
        val forecast = data_object.get("forecast") as JSONObject
        if (forecast.has("daily")) {
            val daily = forecast.get("daily") as JSONObject
            val o3_array = daily.getJSONArray("o3")
            val pm25_array = daily.getJSONArray("pm25")
            val uvi_array = daily.getJSONArray("uvi")
            "環境data是$data_object".logd()
            "daily是$daily".logd()
            "o3Array是$o3_array".logd()
            "pm25Array是$pm25_array".logd()
            "uviArray是$uvi_array".logd()
            getEnvironmentTrendData(o3_array, "o3")
            getEnvironmentTrendData(pm25_array, "pm25")
            getEnvironmentTrendData(uvi_array, "uvi")
        }


        val HealthDataV2IndexProgressView =
            findViewById<HealthDataV2IndexProgressView>(R.id.mEnvironmentDataIndexTextView)
        // The progress value is the current AQI, read back from the stored record as a Double.
        HealthDataV2IndexProgressView.setInt(5)
        HealthDataV2IndexProgressView.setProgress(DataBase.environmentData!!.aqi!!.toDouble())
        findViewById<TextView>(R.id.mDataView).text =
            "数据来源:${DataBase.environmentData!!.name}\n数据时间:${DataBase.environmentData!!.time}"
        findViewById<TextView>(R.id.mAQIView).text =
            "AQI(空气品质指数):${DataBase.environmentData!!.aqi}"
        findViewById<TextView>(R.id.mCOView).text =
            "CO(一氧化碳):${DataBase.environmentData!!.co} ppm"
        findViewById<TextView>(R.id.mPM25LogView).text =
            "PM2.5(空气悬浮微粒):${DataBase.environmentData!!.pm25} μg/m3"
        findViewById<TextView>(R.id.mO3LogView).text =
            "O3(臭氧):${DataBase.environmentData!!.o3} ppm"
        findViewById<TextView>(R.id.mNO2View).text =
            "NO2(二氧化氮):${DataBase.environmentData!!.no2} ppm"
        findViewById<TextView>(R.id.mSO2View).text =
            "SO2(二氧化硫):${DataBase.environmentData!!.so2} ppm"
        // The UVI is truncated, not rounded, for display: 6.8 is shown as 6.
        findViewById<TextView>(R.id.mUVILogView).text =
            "UVI(紫外线指数):${DataBase.environmentData!!.uvi.toInt()}"
        // Runs last so the header shows the user's mobile and today's report date beneath the
        // readings.
        setEnvironmentBasicData()
    }

    @SuppressLint("SetTextI18n")
    private fun setEnvironmentBasicData() {
        // Each field comes from a separate Calendar.getInstance call. Calendar.MONTH is
        // zero-based, which is why one is added below: March reads as 2 and displays as 3.
        val year = Calendar.getInstance()[Calendar.YEAR]
        val month = Calendar.getInstance()[Calendar.MONTH]
        val day = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
        findViewById<TextView>(R.id.mMobileEnvironmentDataTextView).text = getUserinfo()!!.mobile
        findViewById<TextView>(R.id.mReportDateEnvironmentDataTextView).text =
            "${year}." + (month + 1) + "." + day
    }

    /**
     * Converts one forecast array into three parallel Entry lists (avg, max and min) that share x
     * values. Each element must hold avg, day, max and min. The day text is cut at fixed
     * positions, as in a yyyy-MM-dd string, and a shorter string throws
     * StringIndexOutOfBoundsException.
     */
    private fun getEnvironmentTrendData(array: JSONArray, type: String) {
        "環境的jsonArray是$array".logd()
        val avgListEntry = ArrayList<Entry>()
        val maxListEntry = ArrayList<Entry>()
        val minListEntry = ArrayList<Entry>()
        for (i in 0 until array.length()) {
            val avg = array.getJSONObject(i).get("avg")
            val day = array.getJSONObject(i).get("day").toString()
            val max = array.getJSONObject(i).get("max")
            val min = array.getJSONObject(i).get("min")

            val year = Integer.parseInt(day.substring(0, 4))
            // The month text is 1-based and Calendar months are 0-based, hence the minus one.
            val month = Integer.parseInt(day.substring(5, 7)) - 1
            val dayOf = Integer.parseInt(day.substring(8, 10))
            val date = Calendar.getInstance()
            val currentDate = Calendar.getInstance()
            // This sets year, month and day on a calendar that keeps the current time of day from
            // getInstance.
            date[year, month] = dayOf

            // After the 15th of the current month, any forecast day of 15 or less is treated as
            // next month and shifted by this month's length. For example, on the 28th of a 30-day
            // month, forecast day 2 becomes x = 32 and day 29 stays 29. On or before the 15th,
            // every day keeps its own number.
            if (currentDate[Calendar.DAY_OF_MONTH] > 15) {
                if (dayOf <= 15) {
                    // Days of next month continue after the last day of this month on the x axis
                    var addThisMonth =
                        dayOf + currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)
                    avgListEntry.add(
                        Entry(
                            addThisMonth.toFloat(),
                            avg.toString().toFloat()
                        )
                    )
                    maxListEntry.add(
                        Entry(
                            addThisMonth.toFloat(),
                            max.toString().toFloat()
                        )
                    )
                    minListEntry.add(
                        Entry(
                            addThisMonth.toFloat(),
                            min.toString().toFloat()
                        )
                    )
                } else {
                    avgListEntry.add(
                        Entry(
                            dayOf.toFloat(),
                            avg.toString().toFloat()
                        )
                    )
                    maxListEntry.add(
                        Entry(
                            dayOf.toFloat(),
                            max.toString().toFloat()
                        )
                    )
                    minListEntry.add(
                        Entry(
                            dayOf.toFloat(),
                            min.toString().toFloat()
                        )
                    )
                }
            } else {
                avgListEntry.add(
                    Entry(
                        dayOf.toFloat(),
                        avg.toString().toFloat()
                    )
                )
                maxListEntry.add(
                    Entry(
                        dayOf.toFloat(),
                        max.toString().toFloat()
                    )
                )
                minListEntry.add(
                    Entry(
                        dayOf.toFloat(),
                        min.toString().toFloat()
                    )
                )
            }

            // Only the uvi pass updates the record. Kotlin == calls Date.equals, which compares
            // the two calendars' instants, and on a match that day's avg replaces the record's
            // uvi.
            if (type == "uvi")
                if (date.time == currentDate.time) {
                    DataBase.environmentData?.uvi = avg.toString().toFloat()
                }
        }
        "maxList是$maxListEntry".logd()
        "minList是$minListEntry".logd()
        "avgList是$avgListEntry".logd()

        // Type strings other than "o3", "pm25" and "uvi" build the lists but store nothing. Each
        // call replaces the earlier lists for its pollutant.
        if (type == "o3") {
            DataBase.o3MaxListEntry = maxListEntry
            DataBase.o3MinListEntry = minListEntry
            DataBase.o3AvgListEntry = avgListEntry
            "DataBase.o3MaxListEntry是${DataBase.o3MaxListEntry}".logd()
            "DataBase.o3MinListEntry是${DataBase.o3MinListEntry}".logd()
            "DataBase.o3AvgListEntry是${DataBase.o3AvgListEntry}".logd()
        }
        if (type == "pm25") {
            DataBase.pm25MaxListEntry = maxListEntry
            DataBase.pm25MinListEntry = minListEntry
            DataBase.pm25AvgListEntry = avgListEntry
            "DataBase.pm25MaxListEntry是${DataBase.pm25MaxListEntry}".logd()
            "DataBase.pm25MinListEntry是${DataBase.pm25MinListEntry}".logd()
            "DataBase.pm25AvgListEntry是${DataBase.pm25AvgListEntry}".logd()
        }
        if (type == "uvi") {
            DataBase.uviMaxListEntry = maxListEntry
            DataBase.uviMinListEntry = minListEntry
            DataBase.uviAvgListEntry = avgListEntry
            "DataBase.uviMaxListEntry是${DataBase.uviMaxListEntry}".logd()
            "DataBase.uviMinListEntry是${DataBase.uviMinListEntry}".logd()
            "DataBase.uviAvgListEntry是${DataBase.uviAvgListEntry}".logd()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun addListener() {
        // Tapping the AQI or UVI text opens the matching explanation dialog, and the back image
        // closes the screen.
        findViewById<TextView>(R.id.mAQIView).onClick {
            showAQIDialog()
        }
        findViewById<TextView>(R.id.mUVILogView).onClick {
            showUVIDialog()
        }
        findViewById<ColorFilterImageView>(R.id.mEnvironmentDataAnalysisBackView).onClick {
            finish()
        }
    }

    /**
     * Nothing is loaded here; the request starts from initView.
     */
    override fun initData() {

    }

    @SuppressLint("SetTextI18n")
    private fun showLineChart(mLineChart: LineChart, type: Int, type2: Int) {
        // MyLineData is built from the two codes, and its environmentData supplies the chart data
        // that was stored in DataBase while parsing.
        val myLineData = MyLineData(type, type2)
        val vData: ChartData? = myLineData.environmentData
        // A null data object and a data object with zero entries are handled the same way: the
        // chart is hidden and the placeholder matching the type code is shown. Codes other than 3,
        // 4 and 5 show no placeholder.
        if (null == vData) {
            mLineChart.setNoDataText("尚无取得预报数据")
            mLineChart.visibility = View.INVISIBLE
            if (type == 3) {
                findViewById<ConstraintLayout>(R.id.mNoO3DataTextView).visibility = View.VISIBLE
            }
            if (type == 4) {
                findViewById<ConstraintLayout>(R.id.mNoPM25DataTextView).visibility = View.VISIBLE
            }
            if (type == 5) {
                findViewById<ConstraintLayout>(R.id.mNoUVIDataTextView).visibility = View.VISIBLE
            }
            return
        }
        // The same handling applies when the data object exists but getEntryCount() is 0.
        if (vData.entryCount == 0) {
            mLineChart.setNoDataText("尚无取得预报数据")
            mLineChart.visibility = View.INVISIBLE
            if (type == 3) {
                findViewById<ConstraintLayout>(R.id.mNoO3DataTextView).visibility = View.VISIBLE
            }
            if (type == 4) {
                findViewById<ConstraintLayout>(R.id.mNoPM25DataTextView).visibility = View.VISIBLE
            }
            if (type == 5) {
                findViewById<ConstraintLayout>(R.id.mNoUVIDataTextView).visibility = View.VISIBLE
            }
            return
        }
        // actualMaximum is this month's length, captured once and used by the formatter below to
        // undo the next-month shift from getEnvironmentTrendData.
        val date = Calendar.getInstance()
        val actualMaximum = date.getActualMaximum(Calendar.DAY_OF_MONTH)
        mLineChart.description.isEnabled = false
        mLineChart.setData(vData)
        "這個vData.data是$vData".logd()
        val description = Description()
        // The unit label depends on the type code: 3 gives ppm, 4 gives μg/m3, and any other code
        // gives empty text.
        if (type == 3) description.setText("ppm") else if (type == 4) description.setText("μg/m3") else description.setText(
            "")
        description.textSize = 13f
        description.setPosition(85f, 55f)
        mLineChart.setExtraOffsets(0f, 45f, 0f, 15f)
        mLineChart.description = description
        mLineChart.setVisibleXRangeMinimum(1f)
        mLineChart.setScaleMinima(1f, 1f)
        val mLegend = mLineChart.legend
        mLegend.isEnabled = true
        mLegend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        mLegend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        mLegend.textSize = 13f
        mLegend.isWordWrapEnabled = true
        val xAxis = mLineChart.xAxis
        xAxis.isEnabled = true
        // Labels x values as days. In a 30-day month where Calendar.MONTH is 4, x = 15 gives
        // "15日", x = 31 gives "6/1日" and x = 32 gives "2日". The month prefix appears only on the
        // first day past the month's end. In December, MONTH + 2 equals 13, so the prefix becomes
        // "1/".
        val formatter: ValueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                var d = value
                var monthPrefix = ""
                // Values past the last day of this month belong to next month
                if (d > actualMaximum) {
                    if (date.get(Calendar.MONTH) + 2 == 13) {
                        monthPrefix = if (((d - actualMaximum).toInt() == 1)) ("1/") else ("")
                    } else {
                        monthPrefix =
                            if (((d - actualMaximum).toInt() == 1)) (date.get(Calendar.MONTH) + 2).toString() + "/" else ""
                    }
                    d -= actualMaximum.toFloat()
                }
                val date_day = monthPrefix + d.toInt().toString() + "日"
                "EnvironmentForm裡的date是$date_day".logd()
                return date_day
            }
        }
        xAxis.setDrawGridLines(true)

        // The data set with the most entries is taken as the reference for the axis end, so the
        // longest series sets how far the x axis reaches.
        val iLineDataSet = vData.maxEntryCountSet as ILineDataSet

        val entryCount: Int = iLineDataSet.entryCount
        "entryCount是$entryCount".logd()
        // The x value of the last entry in the data set is passed to xAxis.setAxisMaximum and logged
        // as the maximum x.
        val ref: Float = iLineDataSet.getEntryForIndex(entryCount - 1).x
        "maxXValue是$ref".logd()
        xAxis.axisMaximum = ref
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 12f
        xAxis.valueFormatter = formatter
        // A granularity of 1 keeps labels on whole days, which matches the integer x values built
        // from the day numbers.
        xAxis.granularity = 1f
        xAxis.setGranularityEnabled(true)
        xAxis.setGranularityEnabled(true)
        mLineChart.axisRight.isEnabled = false
        // The left axis starts at 0 and the right axis is hidden, so values are read from a single
        // scale that starts at zero.
        mLineChart.axisLeft.axisMinimum = 0f
        mLineChart.animateX(1500)
        // After the data and the axes are configured, the chart recomputes its bounds and is
        // redrawn.
        mLineChart.notifyDataSetChanged()
        mLineChart.invalidate()
    }

    /**
     * The dialog can be closed only with its button, because it is not cancelable. The window
     * width is changed after show(), once the window exists, so the tip spans the display width.
     */
    private fun showAQIDialog() {
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.dialog_show_aqi_tip, null)
        val builder =
            AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        builder.setPositiveButton("知道了") { dialog, which -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
        val dm = this.windowManager.defaultDisplay
        val parms = dialog.window!!.attributes
        parms.width = dm.width
        dialog.window!!.attributes = parms
    }

    /**
     * Works the same way as showAQIDialog but inflates the UVI tip layout.
     */
    @SuppressLint("SetTextI18n")
    private fun showUVIDialog() {
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.dialog_show_uvi_tip, null)
        val builder =
            AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        builder.setPositiveButton("知道了") { dialog, which -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
        val dm = this.windowManager.defaultDisplay
        val parms = dialog.window!!.attributes
        parms.width = dm.width
        dialog.window!!.attributes = parms

    }

}
