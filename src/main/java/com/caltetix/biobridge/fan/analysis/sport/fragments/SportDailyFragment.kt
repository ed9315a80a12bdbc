/*
 * Shows one day of activity: a step line chart, the live step and calorie counts, and a BMR
 * estimate from the user profile. onCreateView inflates the layout and builds the chart from
 * MyLineData(2, 2). onViewCreated then fills the text fields from HplusSDK.realStepData and the
 * user info, and makes the BMR title open a tip dialog. The context stored in onAttach is the one
 * that dialog is built on. The Calendar c, taken when the fragment is constructed, sets the right
 * edge of the chart's time axis.
 */
package com.caltetix.biobridge.fan.analysis.sport.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.analysis.MyLineData
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.HplusSDK
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import fan.zhang.utils.logd
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SportDailyFragment : Fragment() {
    lateinit var root: View
    /**
     * Read once when the fragment object is created and never updated, so the chart's x-axis
     * maximum is that moment, not the time the chart is drawn.
     */
    val c = Calendar.getInstance()
    private var time = ""
    /**
     * Set in onAttach; showBMRTip casts it to Activity, so that dialog needs the fragment attached
     * to an Activity.
     */
    private var mDialogContext : Context?= null
    private lateinit var mLineSporChart: LineChart
    lateinit var mSportLineChartTittle: TextView

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mDialogContext = context
    }

    /**
     * Reads the birthday by fixed positions: year from characters 0-3, month from 5-6, day from
     * 8-9. A string shorter than 10 characters or with non-digits there throws. Returns 0 when
     * there is no user info or no birthday, and throws IllegalArgumentException when the birthday
     * is later than now.
     */
    private fun getUserAge(): Int{
        val userInfo = getUserinfo()
        if (userInfo != null) {
            val userBirthday = userInfo.birthday
            if (userBirthday != null) {
                val userStartYear = userBirthday.substring(0,4).toInt()
                val userStartMonth = userBirthday.substring(5,7).toInt()
                val userStartDay = userBirthday.substring(8,10).toInt()
                logd("用戶出生日期是${userStartYear}+${userStartMonth}+${userStartDay}")
                val now = Calendar.getInstance()
                // Calendar months are zero-based, so the parsed month is reduced by one here.
                val birth = Calendar.getInstance().also { it.set(userStartYear, userStartMonth - 1, userStartDay) }
                if (now.before(birth)) {
                    throw IllegalArgumentException("時間未到，尚未出生")
                }
                //計算年齡
                val yearNow = now.get(Calendar.YEAR)
                val monthNow = now.get(Calendar.MONTH)+1 //註意西曆月份
                val dayOfMonthNow = now.get(Calendar.DAY_OF_MONTH)
                var age = yearNow - userStartYear
                logd("age是${age}")
                //周歲計算。如當前時間還沒到生日，周歲-1，即減去當年的生日

                if (monthNow <= userStartMonth) {
                    if (monthNow == userStartMonth) {
                        if (dayOfMonthNow < userStartDay) age--
                    } else {
                        age--
                    }
                }
                return age
            }
        } else {
            return 0
        }

        return 0
    }
    /**
     * Writes the BMR through view!!, so it can only run after onCreateView has returned; it is
     * reached from onViewCreated through setSportConitionText.
     */
    private fun setBMRData(){
        val userInfo = getUserinfo()
        if (userInfo == null) {
            view!!.findViewById<TextView>(R.id.mBMRTextView).text = "本日尚无数据"
        } else {
            val weight = userInfo.weight
            val hight = userInfo.height
            val male = userInfo.sex
            val age = getUserAge()
            // Sex 1 (male) takes the first formula. Example: height 170, weight 60, age 30 gives
            // 850 + 822 - 204 + 66 = 1534.
            val bmr = if (male == 1) hight.times(5.0) + weight.times(13.7) -  age.times(6.8) + 66 else hight.times(1.8) + weight.times(9.6) -  age.times(4.7) + 655

            // Uses the default locale with at most one fraction digit, and grouping stays on, so
            // 1534.0 shows as "1,534" in an English locale.
            val bmr_1dot = NumberFormat.getNumberInstance().also { it.maximumFractionDigits = 1 }.format(bmr)
            view!!.findViewById<TextView>(R.id.mBMRTextView).text = "$bmr_1dot" + " " +"kcal"

            view!!.findViewById<TextView>(R.id.mBMRTextView).gravity = Gravity.CENTER
        }
    }
    /**
     * Reads realStepData once and shows its step and calorie values, or the no-data text in both
     * fields. It then fills the BMR field in either case.
     */
    private fun setSportConitionText() {
        val realStepData = HplusSDK.realStepData
        if (realStepData != null) {
            val realStep = realStepData?.realStep
            val realCalorie = realStepData?.realCalorie
            view!!.findViewById<TextView>(R.id.mSportWalkStepTextView).text = realStep.toString() + " " +"步"
            view!!.findViewById<TextView>(R.id.mSportCalorieTextView).text = realCalorie.toString() + " " + "kcal"
        } else {
            view!!.findViewById<TextView>(R.id.mSportWalkStepTextView).text = "本日尚无数据"
            view!!.findViewById<TextView>(R.id.mSportWalkStepTextView).gravity = Gravity.CENTER
            view!!.findViewById<TextView>(R.id.mSportCalorieTextView).text = "本日尚无数据"
            view!!.findViewById<TextView>(R.id.mSportCalorieTextView).gravity = Gravity.CENTER
        }
        setBMRData()
    }

      /**
       * The dialog cannot be cancelled by back or an outside tap, so the positive button is the
       * only way it closes.
       */
      private fun showBMRTip() {
        val act = mDialogContext as Activity
        val inflater2 = LayoutInflater.from(act)
        val viewUpdate = inflater2.inflate(R.layout.dialog_show_bmr_tip, null)
        val builder = AlertDialog.Builder(act).apply {
            setView(viewUpdate)
            setCancelable(false)
            setPositiveButton("知道了") { dialog, which ->
                dialog.dismiss()
            }
        }
        val dialog = builder.create()
        dialog.setTitle("每日基础代谢率(BMR)")
        dialog.show()
        val dm = act.windowManager.defaultDisplay
        // The width is changed after show(), and the attributes are assigned back so the window
        // takes the full display width.
        dialog.window.attributes.also {
            it.width = dm.width
            dialog.window.attributes = it
        }
    }

    /**
     * The title drops a leading zero from month and day. In "yyyy年MM月dd日" index 5 is the month's
     * first digit and index 8 the day's, so "03" becomes "3".
     */
    private fun showLineChart(v: LineChart, mode1:Int, mode2:Int) {
        val formatter = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        val data = Date(System.currentTimeMillis())
        var currentTime = formatter.format(data)
        currentTime = String.format(currentTime, data.time)
        val year = currentTime.slice(0..3)
        var month = if (currentTime[4 + 1].toString() != "0"){
            currentTime.slice(5..6)
        } else {
            currentTime[6]
        }
        var day = if (currentTime[6 + 2].toString() != "0"){
            currentTime.slice(8..9)
        } else {
            currentTime[9]
        }
        mSportLineChartTittle.text= "${year}年${month}月${day}日"
        val myData = MyLineData(mode1, mode2)
        val vData = myData.sportLineData
        logd("sportDaily裡的vData是${vData?.entryCount}")
        // A null dataset or fewer than 5 entries shows the no-data text and returns before any
        // axis or legend is configured.
        if (vData == null) {
            v.setNoDataText("时间周期不足，请稍后尝试")
            return
        } else {
            if (vData.entryCount < 5) {
                v.setNoDataText("时间周期不足，请稍后尝试")
                return
            }
        }
        val description =v.description
        description.isEnabled = false
        v.data = vData
        logd("這個vData.data.entryCount是${vData.entryCount}")
        //設置頭部說明
        val myDescripe = Description()
        myDescripe.text = "步数"
        myDescripe.textSize = 13f
        // The description is placed at fixed pixel coordinates, and the 35 top offset on the next
        // line leaves room for it above the plot.
        myDescripe.setPosition(85f,45f)
        v.setExtraOffsets(0f,35f,0f,15f)
        v.description = myDescripe
        //開啟自適應縮放
        v.setAutoScaleMinMaxEnabled(true)
        //最小可見圖表數目
        v.setVisibleXRangeMinimum(1f)
        v.setScaleMinima(1f, 1f)
        v.setDoubleTapToZoomEnabled(true)
        //組件(圖例)
        val legend: Legend = v.legend
        legend.isEnabled = true
        //設置組件在圖表底部
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        //設置組件在圖表居中
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.textSize = 13f
        legend.isWordWrapEnabled = true
        //X軸
        val xAxis = v.xAxis
        xAxis.isEnabled = true
        xAxis.setAvoidFirstLastClipping(true)
        // The x values are taken as epoch milliseconds and shown as hour:minute in the default
        // time zone. Neither part is zero-padded, so 09:05 appears as 9:5.
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                val calendar1 = Calendar.getInstance()
                calendar1.setTimeInMillis(value.toLong())
                val hour = calendar1.get(Calendar.HOUR_OF_DAY)
                val minute = calendar1.get(Calendar.MINUTE)
                val formattedTime = "$hour:$minute"
                logd("Form裡的time是${formattedTime}")
                return  formattedTime
            }
        })
        logd("xaxis.range是${xAxis.mAxisRange}")
        logd("xAxis.mEntryCount是${xAxis.mEntryCount}")
        xAxis.setDrawGridLines(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawLabels(true)
        //X軸放在圖表下邊
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        //顯示label的字體大小
        xAxis.textSize = 13f
        //關鍵代碼，把x軸最大值設置為當前時間
        xAxis.axisMaximum = c.getTimeInMillis().toFloat()
        logd("v.highestVisibleX是${v.highestVisibleX} v.maxVisibleCount是${v.maxVisibleCount}")
        // Because the x values are milliseconds, a granularity of 1 lets labels fall as close as
        // one millisecond apart.
        xAxis.granularity = 1f
        val xAxis2 = v.xAxis
        logd("v.xAxis是${xAxis2.axisMaximum}")
        //Y軸
        //不顯示右邊y軸
        val yRight = v.axisRight
        yRight.isEnabled = false
        val yLeft = v.axisLeft
        // The left axis is fixed at 0 to 20000 whatever the data holds, so charts on different
        // days share one scale.
        yLeft.axisMinimum = 0f
        yLeft.axisMaximum = 20000f
        logd("v.x是${v.x}")
        val xAxis3 = v.xAxis
        logd("v.xAxis是${xAxis3.axisMaximum}")
        //圖表動畫
        v.animateX(1500)
        //重繪圖表
        v.invalidate()
    }
    override fun onCreateView(
        inflater: LayoutInflater, containerMainainSport: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_sport_daily, containerMainainSport, false)
        mSportLineChartTittle = root.findViewById(R.id.mSportLineChartTittle)
        // Both views must be found before showLineChart runs, because it writes the title and
        // fills the chart.
        mLineSporChart =root.findViewById(R.id.mSportDailyLineChart)
        // The chart is filled before the view is returned; the text fields wait for onViewCreated,
        // because view is only set after this method returns.
        showLineChart(mLineSporChart, 2,2)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSportConitionText()
        // The listener comes from Anko's coroutine onClick. Each tap builds a new dialog from the
        // stored context.
        view!!.findViewById<TextView>(R.id.mBMRTittleView).onClick {
            showBMRTip()
        }
    }


}
