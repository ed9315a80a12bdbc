/*
 * Shows an organ's score history as bar charts, one card per score series, in a RecyclerView.
 * initData takes the organ name from the intent and first requests 20 results; the toolbar menu
 * can request 10, 20, 30 or 40 results instead. getScoreList parses the JSON payload with Gson and
 * turns each series into an organDetailScoreData through generateData. It then hands the whole
 * list to the MultiTypeAdapter, and scoreDataBinder sets up each BarChart when its card is bound.
 * The adapter must be created and registered before the first request, because onSuccess writes
 * into mAdapter.
 */
package com.caltetix.biobridge.fan

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.base.BaseApplication
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.fan.customview.MPChartMarkerView
import com.caltetix.biobridge.fan.datas.NewOrganDataScore_Data
import com.caltetix.biobridge.fan.datas.NewOrganDataScore_List
import com.caltetix.biobridge.fan.datas.NewOrganDataScore_Score
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.isNullOrEmpty
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.showErrorAlert
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.gson.Gson
import com.google.gson.JsonElement
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.SimpleDateFormat

class NewOrganDetailActivity_ScoreChart : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_new_organ_detail_scorechart
    private lateinit var reporttoolbar: Toolbar

    override fun initData() {
        reporttoolbar = findViewById<View>(R.id.reporttoolbar) as Toolbar
        // The menu must be inflated before the click listener below can receive the query-count
        // item ids.
        reporttoolbar.inflateMenu(R.menu.menu_organ_detail_score)
        mAdapter = MultiTypeAdapter()
        // Registering the binder tells MultiTypeAdapter which view binder to use for
        // organDetailScoreData items, so every item set later is drawn by scoreDataBinder.
        mAdapter.register(organDetailScoreData::class.java, scoreDataBinder())
        findViewById<RecyclerView>(R.id.OrganScoreView).apply {
            this.layoutManager = LinearLayoutManager(this@NewOrganDetailActivity_ScoreChart)
        }.adapter = mAdapter
        // The organ name is both the chart caption and the key sent to getBodyDatasScore, so no
        // request is made when it is empty.
        organDetailName = intent.getSerializableExtra("organDetailDataName").toString()
        if (organDetailName.isNullOrEmpty()) {
            finish()
        } else {
            findViewById<TextView>(R.id.mOrganScoreCaptionTextView).text =
                    organDetailName + "检测趋势图"
            getScoreList(20)
            // Each menu choice repeats the request with a different count and replaces the whole
            // list. Only an unknown id leaves early.
            reporttoolbar.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.organScoreQuery_10times -> getScoreList(10)
                    R.id.organScoreQuery_20times -> getScoreList(20)
                    R.id.organScoreQuery_30times -> getScoreList(30)
                    R.id.organScoreQuery_40times -> getScoreList(40)
                    else -> return@setOnMenuItemClickListener false
                }
                false
            }
        }
    }

    override fun initView() {

    }

    override fun addListener() {
        findViewById<ImageView>(R.id.mNewOrganDetailBackView).onClick {
            onBackPressed()
        }

    }

    private lateinit var mAdapter: MultiTypeAdapter

    private var organDetailName: String? = ""
    /**
     * Each call builds a fresh organs list and passes it to setItems, so earlier results are
     * replaced, not appended. queryCount is sent as is to getBodyDatasScore.
     */
    fun getScoreList(queryCount: Int) {
        val organs = ArrayList<organDetailScoreData>()
        // If an exception is thrown while the request is built or subscribed, the user sees an
        // alert and the message is sent through postException.
        try {
            newApiService().getBodyDatasScore(organDetailName, queryCount)
                    .customSubscribe(
                            this,
                            "正在加载分数值",
                            object : BaseConsumer<ResponseData<JsonElement>>() {
                                override fun onError(code: Int, msg: String) {
                                    this@NewOrganDetailActivity_ScoreChart.showErrorAlert("收到错误的数据")
                                }

                                override fun onSuccess(responseData: ResponseData<JsonElement>, fromCache: Boolean) {
                                    // The data field arrives as a JsonElement. It is turned back
                                    // into text and parsed again into the typed
                                    // NewOrganDataScore_Data.
                                    val organDetails: NewOrganDataScore_Data? = if (responseData.data == null) {
                                        null
                                    } else {
                                        Gson().fromJson(responseData.data.toString(), NewOrganDataScore_Data::class.java)

                                    }

                                    if (organDetails == null) {
                                        this@NewOrganDetailActivity_ScoreChart.showErrorAlert("收到非法数据")
                                    } else {
                                        // With no organScores the method shows an alert and
                                        // returns, and the adapter keeps whatever it showed
                                        // before.
                                        val data = organDetails.organScores ?: let {
                                            this@NewOrganDetailActivity_ScoreChart.showErrorAlert("没有检测数据")
                                            return
                                        }
                                        for (index: NewOrganDataScore_List in data) {
                                            // Series whose scoreList is null are skipped, so there
                                            // can be fewer cards than entries in organScores.
                                            if (index.scoreList != null)
                                                organs.add(generateData(index))
                                        }
                                        mAdapter.setItems(organs)
                                        mAdapter.notifyDataSetChanged()
                                    }
                                }
                            })
        } catch (ex: Exception) {
            showErrorAlert("收到非法数据")
            postException("NewOrganDetailActivity_ScoreChart收到错误的数据：" + ex.message)
        }
    }

    /**
     * Turns one score series into a single-dataset BarData. The bars are placed at x = 1, 2, 3… in
     * list order, and each bar is colored by its score. For three scores, the entries sit at x 1,
     * 2 and 3 and fill colors[0] to colors[2].
     */
    private fun generateData(listData: NewOrganDataScore_List): organDetailScoreData {
        val entries = ArrayList<BarEntry>()
        // The array has one more slot than there are scores. Only the first size slots are
        // written, at index numb-1.
        val colors = IntArray(listData.scoreList.size+1)
        var numb = 1

        for (index: NewOrganDataScore_Score in listData.scoreList) {
            val dataTag: String
            // When there is no check date, the entry's tag is an empty string.
            if (index.checkDate.isNullOrEmpty()) {
                dataTag = null.let {
                    ""
                }
            } else {
                // The date is parsed and formatted again with the same pattern, which gives a
                // uniform form. If parsing fails, the tag is an empty string instead.
                dataTag = try {
                    val sp = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    sp.format(sp.parse(index.checkDate))
                } catch (ex: Exception) {
                    ex.message
                    ""
                }
            }
            // The tag is stored as the entry's data object. The marker view can then read it for
            // the entry a user touches.
            entries.add(BarEntry(numb.toFloat(), index.score.toFloat(), dataTag))
            colors[numb-1] = getColorByScore(index.score.toInt())
            numb += 1
        }
        val barDataSet = BarDataSet(entries, listData.name)
        barDataSet.setColors(*colors)

        // Bar values are shown as whole numbers, so a value of 4.0 is drawn as "4".
        barDataSet.setValueFormatter { value, _, _, _ -> value.toInt().toString() }

        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(barDataSet)
        val organDetailScoreData = organDetailScoreData()
        organDetailScoreData.scoreBarData = BarData(dataSets)
        organDetailScoreData.titleValue = listData.name
        // itemCount is the number of bars. The binder uses it to pick the x-axis label count.
        organDetailScoreData.itemCount = listData.scoreList.size
        return organDetailScoreData
    }

    /**
     * Maps the scores 1 to 5 to their own color resources. Every other value, including 0 and
     * anything above 5, falls to organDetailScore6. The caller converts the score with toInt
     * first, so a fractional 3.7 would become 3.
     */
    private fun getColorByScore(score: Int): Int {
        return resources.getColor(when (score) {
            1 -> {
                R.color.organDetailScore1
            }
            2 -> {
                R.color.organDetailScore2
            }
            3 -> {
                R.color.organDetailScore3
            }
            4 -> {
                R.color.organDetailScore4
            }
            5 -> {
                R.color.organDetailScore5
            }
            else -> {
                R.color.organDetailScore6
            }
        })
    }


    /**
     * Sets up the whole chart again on every bind. Recycled holders keep the settings of their
     * earlier item, so each setting must be written here each time.
     */
    class scoreDataBinder : ItemViewBinder<organDetailScoreData, scoreDataBinder.OrganHolder>() {
        override fun onBindViewHolder(holder: OrganHolder, item: organDetailScoreData) {
            holder.chartTitleTextView.text = item.titleValue
            holder.barChart.run {

                this.setNoDataText("没有数据")

                this.setDrawBorders(false)
                this.description = Description().apply {
                    isEnabled = false
                }
                this.setTouchEnabled(true)
                this.isDragEnabled = true
                // General scaling is turned off, and then only horizontal scaling is allowed
                // again. Users can stretch the time axis but not the score axis.
                this.setScaleEnabled(false)
                this.isScaleXEnabled = true
                this.isScaleYEnabled = false
                this.setPinchZoom(false)
                this.setDoubleTapToZoomEnabled(false)


                val xAxis = this.xAxis
                val leftAxis = this.getAxisLeft()
                val rightAxis = this.getAxisRight()
                rightAxis.isEnabled = false

                xAxis.isEnabled = true
                xAxis.setDrawAxisLine(true)

                // A series with more than 10 bars shows at most 10 x labels. The left-axis range
                // set in the else branch is replaced a few lines below by the fixed 0 to 6 range,
                // so only the label count matters here.
                if (item.itemCount > 10) {
                    xAxis.setLabelCount(10, false)
                } else {
                    leftAxis.axisMinimum = 0f
                    leftAxis.axisMaximum = item.itemCount.toFloat()
                    xAxis.setLabelCount(item.itemCount, false)
                }

                xAxis.setDrawLabels(false)
                xAxis.setGranularityEnabled(false)

                leftAxis.textSize = 10f

                leftAxis.setDrawZeroLine(false)
                leftAxis.axisMinimum = 0f
                leftAxis.axisMaximum = 6f
                // Forcing 7 labels across 0 to 6 puts a label on each whole number. The formatter
                // below can then match 1f to 6f exactly, and 0 gets an empty label.
                leftAxis.setLabelCount(7, true)
                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
                // Each whole score level 1 to 6 gets its own text label. Any other value,
                // including 0, gets an empty string.
                leftAxis.setValueFormatter { value, _ ->
                    when (value) {
                        1f -> "轻度水肿"
                        2f -> "水肿"
                        3f -> "中度水肿"
                        4f -> "重度水肿"
                        5f -> "较差"
                        6f -> "差"
                        else ->
                            ""
                    }
                }
                leftAxis.setGranularityEnabled(false)
                leftAxis.setDrawLabels(true)
                xAxis.setDrawLabels(true)
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)


                val legend = this.getLegend()
                legend.isEnabled = false

                // A new marker is made on every bind and tied to this chart. It shows text for the
                // bar the user touches.
                val mMarkerView = MPChartMarkerView(BaseApplication.context, R.layout.mpchar_markerview_content)
                mMarkerView.setCallBack(object : MPChartMarkerView.MPChartValueFormatter {
                    override fun getFormattedValue(entried: Entry?): String {
                        // A null entry gives empty text. Any other entry is cast to BarEntry,
                        // which matches the data built in generateData.
                        return mMarkerView.getCustomTextByEntried((entried ?: return "") as BarEntry)
                    }


                })
                mMarkerView.setChartView(this)
                this.marker = mMarkerView
                // clear any highlight left over from a previously bound item
                this.highlightValue(null)
                // The data is set after all axis and marker settings, and the animation starts
                // last. The chart therefore draws the new item with its final configuration.
                this.data = item.scoreBarData
                this.setFitBars(true)
                this.animateY(500)
            }

        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OrganHolder {
            return OrganHolder(inflater.inflate(R.layout.chart_organ_detail_score, parent, false))
        }

        /**
         * Looks up the title and chart views once per holder, so the binder does not search for
         * them on every bind.
         */
        class OrganHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val chartTitleTextView: TextView
            val barChart: BarChart

            init {
                chartTitleTextView = itemView.findViewById(R.id.chartTitleTextView)
                barChart = itemView.findViewById(R.id.organScoreBarChart)
            }
        }
    }

    /**
     * A simple holder of what one card needs. scoreBarData starts out null, and until it is filled
     * the chart shows its no-data text.
     */
    class organDetailScoreData {
        var scoreBarData: BarData? = null
        var titleValue: String = ""
        var itemCount: Int = 0
    }
}
