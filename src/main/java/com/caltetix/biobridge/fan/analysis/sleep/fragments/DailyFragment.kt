/*
 * Shows one day of sleep data taken from HplusSDK.sleepPieData: a pie chart titled with the
 * record's date, four duration text views, and a dialog of sleep tips that opens when the middle
 * text is tapped. onAttach stores the context that the dialog later needs. onCreateView inflates
 * the layout, binds the title and middle views, builds the chart and registers the tap handler.
 * onViewCreated then fills the duration texts. A null data object, or a zero total sleep time,
 * leaves the chart with its no-data message instead.
 */
package com.caltetix.biobridge.fan.analysis.sleep.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.analysis.MyPieData
import com.caltetix.biobridge.newsdk.HplusSDK
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.ComponentBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.highlight.Highlight

import fan.zhang.utils.logd

import org.jetbrains.anko.sdk27.coroutines.onClick

import java.util.Calendar

class DailyFragment : Fragment() {

    /**
     * Assigned in onCreateView. getSleepDailyPieChart reads it, so calling that method before
     * inflation throws UninitializedPropertyAccessException.
     */
    lateinit var root: View
    /**
     * Set in onAttach. showSleepTip casts it to Activity, so the dialog only works while the
     * fragment is attached to an Activity.
     */
    private var mDialogContext: Context? = null;
    /**
     * Its text is later read back as part of the chart's center text, so it must be set before
     * setCenterText runs.
     */
    lateinit var mSleepPieChartTittle: TextView
    private lateinit var mMiddleTextView: TextView

    override fun onCreateView(
            inflater: LayoutInflater,
            containerMain: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_daily, containerMain, false)


        mSleepPieChartTittle = root.findViewById(R.id.mSleepPieChartTittle)
        mMiddleTextView = root.findViewById(R.id.mMiddleTextView)
        // Runs after the title view is bound, because showSleepDailyPieChart writes the date into
        // it.
        showSleepDailyPieChart()

        // 点击后显示睡眠小知识
        mMiddleTextView.onClick {
        showSleepTip()
    }


        return root

    }


    // 每日数据的饼状图
    private fun getSleepDailyPieChart(): PieChart {
        // The chart is looked up by id on every call and never cached, so every chart setting
        // below repeats this lookup on root.
        var tempPieChart: PieChart = root.findViewById(R.id.mSleepDailyPieChart)
        return tempPieChart
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because setSleepConitionText reads the fragment's
        // view property, which is only non-null after onCreateView has returned the inflated root.
        setSleepConitionText()
    }

    // 有数据时显示各项睡眠时长
    // 没有数据时提示本日尚无数据
    private fun setSleepConitionText() {
        val tempList = HplusSDK.sleepPieData
        Calendar.getInstance()
        logd("testList是" + tempList?.deepSleepPercent)

        // A null data object takes the else branch, where all four views show the same no-data
        // message.
        if (tempList != null) {

            val tempSleepMinAll: String = tempList.fullSleepTimeText
            val tempSleepDeepMin: String = tempList.deepSleepTimeText
            val tempSleepLightMin: String = tempList.shallowSleepTimeText
            val tempSleepNienCount: String = tempList.awakeTimeText

            val tempDeepSleepText = view!!.findViewById<TextView>(R.id.mDeepSleepTimeTextView)
            tempDeepSleepText.text = tempSleepDeepMin
            val tempShallowSleepText = view!!.findViewById<TextView>(R.id.mShallowSleepTimeTextView)
            tempShallowSleepText.text = tempSleepLightMin

            val tempFullSleepText = view!!.findViewById<TextView>(R.id.mFullSleepTimeTextView)
            tempFullSleepText.text = tempSleepMinAll

            val tempLightSleepText = view!!.findViewById<TextView>(R.id.mLightSleepTimeTextView)
            tempLightSleepText.text = tempSleepNienCount

        } else {
            val tempDeepSleepText = view!!.findViewById<TextView>(R.id.mDeepSleepTimeTextView)
            tempDeepSleepText.text = "本日尚无数据"
            // Centers the message both ways so it sits in the middle of each view's box.
            tempDeepSleepText.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            val tempShallowSleepText = view!!.findViewById<TextView>(R.id.mShallowSleepTimeTextView)
            tempShallowSleepText.text = "本日尚无数据"
            tempShallowSleepText.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            val tempFullSleepText = view!!.findViewById<TextView>(R.id.mFullSleepTimeTextView)
            tempFullSleepText.text = "本日尚无数据"
            tempFullSleepText.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            val tempSleepLightText = view!!.findViewById<TextView>(R.id.mLightSleepTimeTextView)
            tempSleepLightText.text = "本日尚无数据"
            tempSleepLightText.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        }


    }

    // 显示每日睡眠状态
    private fun showSleepDailyPieChart() {

        // Both values are read through safe calls. A null sleepPieData therefore gives a null
        // dataDate and takes the early return below.
        val dataDate = HplusSDK.sleepPieData?.dataDate
        val fullSleepTime = HplusSDK.sleepPieData?.fullSleepTime

        if (dataDate == null) {
            getSleepDailyPieChart().setNoDataText("本日尚无纪录")
            return
        }

        // 如果在SDK中的全時長為0，則不顯示
        if (fullSleepTime != null && fullSleepTime == 0) {
            getSleepDailyPieChart().setNoDataText("本日尚无纪录")
            return
        }


        // 有数据则开始显示
        // 獲取睡眠數據
        val haveData = MyPieData(getSleepDailyPieChart()).isHavePieData()
        logd("haveData是" + haveData)
        val sleepDailyPieData = MyPieData(getSleepDailyPieChart()).sleepDailyPieData

        logd("最後的sleepDailyPieData是" + sleepDailyPieData)
        logd("DailityF裡的dataDate是" + dataDate)
        // 開始顯示圓餅圖和
        // 顯示月份與是哪一天
        val sdf = java.text.SimpleDateFormat("yyyy年MM月dd日")
        val dateString = sdf.format(dataDate.time)

        // Character positions assume the pattern above with a four-digit year: 0..3 are the year,
        // 5..6 the month and 8..9 the day. For example, a month part "03" and a day part "17"
        // yield "3" and "17", so the title shows no leading zero.
        val mYear: CharSequence = dateString.substring(0..3)
        val mMonth: Any = if (dateString[5].toString() == "0") dateString[6] else dateString.substring(5..6) // 去掉月份前面的0
        val mDay: Any = if (dateString[8].toString() == "0") dateString[9] else dateString.substring(8..9) // 去掉日期前面的0


        mSleepPieChartTittle.text = "${mYear}年${mMonth}月${mDay}日"
        var tempDescription: ComponentBase = getSleepDailyPieChart().description
        tempDescription.isEnabled = false
        getSleepDailyPieChart().setDrawEntryLabels(false) //沒必要顯示扇形標籤

        // The data is attached before the center text, highlight, animation and legend are
        // configured, and invalidate at the end redraws the chart with all of them.
        getSleepDailyPieChart().data = sleepDailyPieData // 重點，將資料放入到圖表裡
        logd("這個pieChart.data是" + sleepDailyPieData)

        // Reuses the title text just written, so the center shows the label, a blank line, and
        // then the date.
        getSleepDailyPieChart().setCenterText("睡眠状态占比\n\n" + mSleepPieChartTittle.text)

        getSleepDailyPieChart().setCenterTextSize(15f)

        getSleepDailyPieChart().holeRadius = 55f

        // The cast selects the overload that takes an array of Highlight. Passing null clears any
        // selected slice.
        getSleepDailyPieChart().highlightValues(null as Array<Highlight>?)     // 不選中任何一項

        // The slices are drawn as percentage shares of the total rather than as raw values.
        getSleepDailyPieChart().setUsePercentValues(true)

        // 設置動畫
        getSleepDailyPieChart().animateY(1500, Easing.EaseInOutQuad)

        var tempLegend: Legend = getSleepDailyPieChart().legend
        tempLegend.isEnabled = true // 是否要顯示左下角的標籤
        tempLegend.setFormSize(15f)   // 設置文字大小
        tempLegend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM // 將圖標說明放到下面
        tempLegend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER // 放在下面的中間
        tempLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL) // 放置成水平排整齊的樣式
        tempLegend.setDrawInside(false)    // 是否在裡面進行繪制, 一般设置false，可以不用换行
        tempLegend.setYEntrySpace(15f)   // 设置图表文本（line spacing of the text in the form of labels in the next line）
        tempLegend.textSize = 13f


        // Forces a redraw so the settings made after the data was assigned take effect.
        getSleepDailyPieChart().invalidate()


    }

    /**
     * Requires mDialogContext to be a non-null Activity. Otherwise the cast on the first line
     * throws before any dialog is built.
     */
    private fun showSleepTip() {

        // 显示睡眠质量的小知识
        val inflater = LayoutInflater.from(mDialogContext as Activity)
        // Inflated with no parent because the AlertDialog supplies its own container through
        // setView.
        val removeDialog = inflater.inflate(R.layout.dialog_show_sleep_tip, null)

        var mSQITittleView: TextView = removeDialog.findViewById(R.id.mSQITittleView)
        var mDeepSleepTittleView: TextView = removeDialog.findViewById(R.id.mDeepSleepTittleView)
        var mDeepSleepPrecentTittleView: TextView = removeDialog.findViewById(R.id.mDeepSleepPrecentTittleView)

        var mSQITextView: TextView = removeDialog.findViewById(R.id.mSQITextView)
        var mDeepSleepTextView: TextView = removeDialog.findViewById(R.id.mDeepSleepTextView)
        var mDeepSleepPrecentTextView: TextView = removeDialog.findViewById(R.id.mDeepSleepPrecentTextView)

        mSQITittleView.paint.flags = Paint.UNDERLINE_TEXT_FLAG; //设置下划线
        mDeepSleepTittleView.paint.flags = Paint.UNDERLINE_TEXT_FLAG; //设置下划线
        mDeepSleepPrecentTittleView.paint.flags = Paint.UNDERLINE_TEXT_FLAG; //设置下划线

        mSQITextView.text = "分成深度睡眠与浅度睡眠\n而深度睡眠一般只占了整个睡眠时间的25%，如果少于这个比例太多，表示睡眠品质可能出现问题"
        mDeepSleepTextView.text = "在深度睡眠的状态下，大脑皮层处于停止活动、完全休息的状态\n\n所以不会像在浅睡眠周期时出现可能做梦的状况，这对于消除疲劳、恢复精力、免疫抗病都有关键的影响。"
        mDeepSleepPrecentTextView.text = "深度睡眠时间一般来说只占整体睡眠的15%-25%\n\n不同人所需要的深度睡眠时间也有不同的差异\n\n成年人一晚深度睡眠时间通常只有15%到25%，如果以睡眠8小时来计算，则深层睡眠的时间落在72至120分钟都算正常范围"


        // Built from the stored attach context rather than from root.
        var myBuilder = AlertDialog.Builder(mDialogContext)
        myBuilder.setView(removeDialog)
        // 不能在dialog外的地方按一下让dialog消失
        myBuilder.setCancelable(false)

        //设置提示窗确认button的事件
        myBuilder.setPositiveButton("知道了") { dialog, which ->
            dialog.dismiss()

        }


        // 开窗
        var removeAddressDialog: AlertDialog = myBuilder.create()
        // The title is set on the created dialog rather than on the builder.
        removeAddressDialog.setTitle("睡眠小知识")

        // The width change below is applied after show(), once the dialog's window exists. It
        // stretches the dialog to the full display width.
        removeAddressDialog.show()
        // 调整窗的大小
        val dm = (mDialogContext as Activity).windowManager.getDefaultDisplay()
        val p = removeAddressDialog.getWindow()!!.getAttributes()
        p.width = dm!!.getWidth().toInt()
        removeAddressDialog.getWindow()!!.setAttributes(p)


    }


    /**
     * The only place mDialogContext is assigned. It happens before onCreateView, so the context is
     * available by the time the tip dialog can be opened.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mDialogContext = context
    }
}
