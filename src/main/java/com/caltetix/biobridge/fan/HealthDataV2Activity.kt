/*
 * The activity loads the user's recent health records and shows the first one as a report date, a
 * health-index progress view, an optional tip, an illness banner and a three-column grid of metric
 * tiles. It also offers buttons that fetch a text report or an organ report before opening the
 * matching screen. initView sets up the toolbar, the name label and the grid, and initData then
 * calls requestHealthDatas. On success that call stores the whole list in healthDatas and passes
 * element zero to refreshUI, which also caches it in ZSystem.healthData for the banner click
 * handler in addListener. When the first alert value is non-zero, Msg reposts itself every speed
 * milliseconds and each tick makes mHandler fade title2, until onDestroy removes the callback.
 */
package com.caltetix.biobridge.fan

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView
import com.caltetix.biobridge.Date_report
import com.caltetix.biobridge.Date_tittle
import com.caltetix.biobridge.R
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.ble.ReplayDetectionActivity
import com.caltetix.biobridge.fan.PartnerFieldKt.getCurrentPartner
import com.caltetix.biobridge.fan.PartnerFieldKt.isPartner
import com.caltetix.biobridge.fan.customview.ColorFilterImageView
import com.caltetix.biobridge.fan.datas.HealthData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.getBLEInfoData
import com.caltetix.biobridge.fan.shared.updateHealthData
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.requestBodyDatas
import com.caltetix.biobridge.requestRecentAcuResult
import com.caltetix.biobridge.requestRecentHealthData
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.startActivity
import com.caltetix.biobridge.startHealthDataTermAnalysisActivity
import com.caltetix.biobridge.startTextReportActivity
import com.caltetix.biobridge.isNotEmpty
import com.caltetix.biobridge.isNullOrEmpty
import com.caltetix.biobridge.zhangw
import com.caltetix.biobridge.views.HealthDataV2IndexProgressView
import com.caltetix.biobridge.zebra.WPLayout
import com.caltetix.biobridge.zebra.ZImage
import com.caltetix.biobridge.zebra.ZSystem
import com.caltetix.biobridge.zebra.ZTextView
import com.github.underscore.U
import com.google.gson.JsonElement
import fan.zhang.system.func.addNavigationBarHeightBottomMargin
import fan.zhang.system.func.dp2px
import fan.zhang.system.func.setGridLayoutManager
import fan.zhang.utils.logd
import iammert.com.expandablelib.Section
import kotlin.jvm.internal.Ref
import me.drakeet.multitype.MultiTypeAdapter
import org.jetbrains.anko.sdk25.coroutines.onClick

class HealthDataV2Activity : BaseActivity() {
    private lateinit var reporttoolbar: Toolbar
    lateinit var circleBg: ZImage
    /**
     * Assigned only when a successful response carries a non-empty list, so getHistoricalReport
     * throws UninitializedPropertyAccessException if it is read before then.
     */
    lateinit var healthDatas: List<HealthData>
    /**
     * Text form of the organ-report JSON, set just before toOrganReportActivity reads it.
     */
    private var mOrganData: String? = null
    /**
     * Text form of the most recent report JSON, kept so it can be both persisted and passed to the
     * text report screen.
     */
    private var mHealthData: String? = null
    private val mAdapter = MultiTypeAdapter();
    lateinit var title2: ZTextView
    private val dismissAnimation: AlphaAnimation = AlphaAnimation(1f, 0f)
    /**
     * Delay in milliseconds both before the first banner tick and between later ticks; Msg rereads
     * it on every run, so changing it changes the interval.
     */
    var speed = 500L
    /**
     * Value handed to title2.alphaTextAnim on each tick.
     */
    var speed2: Int = 500
    var n: Int = 0
    /**
     * Scratch layout that refreshUI reassigns before building each banner child, so it only holds
     * the last child's geometry.
     */
    lateinit var wpLayout: WPLayout
    /**
     * Created without a looper argument while the activity is constructed, so posted runnables run
     * on the main thread.
     */
    private var getMsg: Handler? = Handler()
    //启动一个无限循环,使其动态显示
    internal var Msg: Runnable = object : Runnable {
        // Each run sends an empty message and then schedules itself again, so with speed at 500
        // the fade fires roughly every 500 ms until removeCallbacks stops it.
        override fun run() {
            val message = Message()// 用于存储要传递的数据
            mHandler.sendMessage(message)// 向mHandler发出要传递一个消息
            getMsg!!.postDelayed(this, speed)
        }
    }
    //每收到一次消息让title2做一次透明度动画
    private val mHandler = object : Handler() {
        // The message content is ignored. title2 is assigned in refreshUI before Msg is first
        // posted, so the lateinit is set by the time a tick arrives.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            title2.alphaTextAnim(speed2)
        }
    }

    override val layoutId = R.layout.activity_health_data_v2

    override fun initView() {
        findViewById<HealthDataV2IndexProgressView>(R.id.mHealthIndexDateHealthDataV2TextView).getInt()
        reporttoolbar = findViewById<View>(R.id.reporttoolbar) as Toolbar
        reporttoolbar.inflateMenu(R.menu.menu_health_data_v2_layout)

        // 显示用户的昵称或手机号
        findViewById<TextView>(R.id.mMobileHealthDataV2TextView).text = if (isPartner() && getCurrentPartner() != null) {
            getCurrentPartner()!!.nickname
        } else if (isFollow()) {
            currentFollow!!.nickname
        } else getUserinfo()?.mobile ?: ""


        // 设置列表的数据binding 当点击的时候 activity 进行跳转
        mAdapter.register(HealthDataV2ItemData::class.java, HealthDataV2Binder { data ->
            this@HealthDataV2Activity.startHealthDataTermAnalysisActivity(data)
        })

        findViewById<RecyclerView>(R.id.mDateHealthDataV2RecyclerView).apply {
            // Three columns with 10 dp gaps. The list built in refreshUI has 8 or 9 items, which
            // gives three rows, and the last row is short when cells is not positive.
            setGridLayoutManager(this, 3)
            val space = dp2px(10f)
            addItemDecoration(GridDecoration(space, 3))
            setAdapter(mAdapter)
        }
        // 文字报告 mTextReportHealthDataV2View
        val mTextReportHealthDataV2View = findViewById<TextView>(R.id.mTextReportHealthDataV2View)
        // Keeps the text-report button clear of the navigation bar plus 20 dp.
        mTextReportHealthDataV2View.addNavigationBarHeightBottomMargin(dp2px(20f))

        // Menu的侦听器设置
        reporttoolbar.setOnMenuItemClickListener {
            // The two report items differ only in the progress text passed to onReportClick. Any
            // other item is delegated, and its return value becomes the listener's consumed flag.
            when (it.itemId) {
                R.id.action_bar_one_day -> {
                    onReportClick(getString(R.string.on_create_text_report))
                    true
                }
                R.id.action_bar_most_recently_seven_day -> {
                    onReportClick(getString(R.string._7))
                    true
                }
                else -> HealthDataV2ActivityMenuClick(this).onMenuItemClick(it)
            }
        }

    }


    override fun initData() {
        requestHealthDatas()
    }

    override fun isTransStatusBarTheme() = true

    override fun onDestroy() {
        // Ends the blinking loop that an illness alert starts, which would keep this screen alive.
        getMsg?.removeCallbacks(Msg)
        super.onDestroy()
    }

    /**
     * Logs the request time in seconds and, on success, the elapsed time. For example, a 1500 ms
     * round trip is logged as 1.5s.
     */
    fun requestHealthDatas() {
        val requestTime = System.currentTimeMillis()
        logd("获取檢測完成健康数据發起時間${requestTime / 1000}s")
        requestRecentHealthData()
                .customSubscribe(this@HealthDataV2Activity, "正在获取健康数据", object : BaseConsumer<ResponseData<ArrayList<HealthData>>>() {
                    override fun onError(code: Int, msg: String) {
                        showErrorAlert(msg)
                    }

                    override fun onSuccess(responseData: ResponseData<ArrayList<HealthData>>, isSuccess: Boolean) {
                        val responseTime = System.currentTimeMillis()
                        logd("获取檢測完成健康数据接收成功時間${responseTime / 1000}s")
                        logd("获取檢測完成健康数据成功耗時${(responseTime - requestTime).toFloat() / 1000}s")
                        // Three outcomes: success with an empty list ends the screen after the
                        // alert, success with items refreshes the view, and a failure shows the
                        // server message.
                        if (isSuccess && responseData.data!!.isEmpty()) {
                            // No detection yet: the screen closes once the alert is confirmed.
                            showErrorAlert("尚未拥有健康数据，请进行检测", positiveClick = { finish() })
                        } else if (isSuccess) {
                            responseData.data!!.apply {
                                healthDatas = this
                                // Only the first entry of the response list drives the screen.
                                refreshUI(this[0])
                            }
                        } else showErrorAlert(responseData.msg)
                    }
                }, errorFun = { HealthDataV2ActivityRequestHealthDatasError<Any>(Ref.ObjectRef<ProgressDialog>(), this).accept(it) })
    }

    /**
     * msg is used as the progress text while loading and is also passed to the error handler.
     */
    fun onReportClick(msg: String) {
        zhangw("查看健康报告,本地没有报告,去请求")
        requestRecentAcuResult()
                .customSubscribe(this@HealthDataV2Activity, msg, object : BaseConsumer<ResponseData<JsonElement>>() {
                    override fun onError(code: Int, msg: String) {
                        showErrorAlert(msg)
                    }

                    override fun onSuccess(responseData: ResponseData<JsonElement>, isSuccess: Boolean) {
                        // On success, the report screen always opens with the JSON text, whoever
                        // is being viewed.
                        if (isSuccess) {
                            // 调用成功则获取健康报告就显示
                            mHealthData = responseData.data.toString()
                            // 接收报告数据 然后在进入报告页面
                            if (!isFollow() && !isPartner())
                                updateHealthData(mHealthData.toString())
                            this@HealthDataV2Activity.startTextReportActivity(mHealthData.toString())
                        } else showErrorAlert(responseData.msg)
                    }
                }, errorFun = { HealthDataV2ActivityOnReportClickError<Any>(Ref.ObjectRef<ProgressDialog>(), this, msg).accept(it) })
    }

    var onReportClickNumber = 0

    //數據分析

    fun onOrganReportClick() {
        val requestTime = System.currentTimeMillis()
        logd("生成器官分析报告發起時間${requestTime / 1000}s")
        requestBodyDatas()
                .customSubscribe(this@HealthDataV2Activity, getString(R.string.on_create_organ_report), object : BaseConsumer<ResponseData<JsonElement>>() {
                    override fun onError(code: Int, msg: String) {
                        showErrorAlert(msg)
                    }

                    override fun onSuccess(responseData: ResponseData<JsonElement>, isSuccess: Boolean) {
                        val responseTime = System.currentTimeMillis()
                        logd("生成器官分析报告接收成功時間${responseTime / 1000}s")
                        logd("生成器官分析报告成功耗時${(responseTime - requestTime).toFloat() / 1000}s")
                        if (isSuccess) {
                            // Must be assigned before toOrganReportActivity, which reads this
                            // field rather than taking a parameter.
                            mOrganData = responseData.data.toString()
                            toOrganReportActivity()
                        } else showErrorAlert(responseData.msg)
                    }
                }, errorFun = { HealthDataV2ActivityOnOrganReportClickError<Any>(Ref.ObjectRef<ProgressDialog>(), this).accept(it) })
    }

    var onOrganReportClickNumber = 0

    private fun toOrganReportActivity() {
        val organIntent = Intent(this@HealthDataV2Activity, OrganListActivity::class.java)
        // The organ JSON text travels under the "organData" extra key.
        organIntent.putExtra("organData", mOrganData)
        startActivity(organIntent)
    }

    /**
     * Writes the date, tip, progress and grid for one record and builds the banner views inside
     * mDateHealthDataV2New. The banner children are created on every call, and title2 and circleBg
     * refer to the most recently created ones.
     */
    fun refreshUI(healthData: HealthData) {
        // 0.更新报告的时间
        healthData.apply {
            setReportDate(createDate)
            // 設置一個單例+靜態來持久緩存第一條資料
            ZSystem.healthData = this

            // 0.2 十大疾病按钮
            findViewById<FrameLayout>(R.id.mDateHealthDataV2New).apply {
                // Width and height come from two separate WPLayout instances built with the same
                // 375 by 120 arguments.
                layoutParams = ConstraintLayout.LayoutParams(
                        WPLayout(0, 0).reSize(375, 120).getWPLayout().width,
                        WPLayout(0, 0).reSize(375, 120).getWPLayout().height)
            }
            // Static banner heading, placed to the right of the circle image added below.
            wpLayout = WPLayout(0, 0).reSize(227, 28).reSizeMarge(123, 25, 0, 0)
            findViewById<FrameLayout>(R.id.mDateHealthDataV2New).apply {
                ZTextView(this@HealthDataV2Activity, this, wpLayout)
                        .textGravity(android.view.Gravity.CENTER)
                        .textRes(R.string.value_tenm17)
                        .colorRes(R.color.uwei_ten_area_t1)
                        .textSize(R.dimen.text_very_large)
            }

            wpLayout = WPLayout(0, 0).reSize(227, 28).reSizeMarge(123, 65, 0, 0)
            findViewById<FrameLayout>(R.id.mDateHealthDataV2New).apply {
                // title2 starts with empty text and only receives a label in the alert branch
                // below.
                title2 = ZTextView(this@HealthDataV2Activity, this, wpLayout)
                        .textGravity(android.view.Gravity.CENTER)
                title2
                        .colorRes(R.color.white)
                        .textSize(R.dimen.text_very_small)
                        .text("")
                        .bg(R.drawable.colorr_frame_4)
            }

            wpLayout = WPLayout(0, 0).reSize(88, 88).reSizeMarge(20, 12, 0, 0)
            findViewById<FrameLayout>(R.id.mDateHealthDataV2New).apply {
                circleBg = ZImage(this@HealthDataV2Activity, this, wpLayout)
            }
            // 10大疾病
            when (healthData.alert.size) {
                3 -> {
                    when (healthData.alert[0].toInt()) {
                        // A first value of 0 shows the static image with the ten_0 label and
                        // starts no blinking.
                        0 -> {
                            findViewById<FrameLayout>(R.id.mDateHealthDataV2New).apply {
                                circleBg.load(R.drawable.big_heart)
                                visibility = View.VISIBLE
                                title2.textRes(R.string.ten_0)
                            }
                        }
                        else -> {
                            // Any other first value shows the animated image, starts the fade loop
                            // and labels the banner from the second value. For example, [1, 4, x]
                            // selects ten_4, and a second value outside 1..10 leaves the label
                            // blank.
                            findViewById<FrameLayout>(R.id.mDateHealthDataV2New).apply {
                                //显示十大疾病
                                circleBg.loadGif(R.drawable.heart)
                                //启动时间设置
                                getMsg?.postDelayed(Msg, speed)
                                visibility = View.VISIBLE
                                //设置疾病名称显示
                                when (healthData.alert[1].toInt()) {
                                    1 -> title2.textRes(R.string.ten_1)
                                    2 -> title2.textRes(R.string.ten_2)
                                    3 -> title2.textRes(R.string.ten_3)
                                    4 -> title2.textRes(R.string.ten_4)
                                    5 -> title2.textRes(R.string.ten_5)
                                    6 -> title2.textRes(R.string.ten_6)
                                    7 -> title2.textRes(R.string.ten_7)
                                    8 -> title2.textRes(R.string.ten_8)
                                    9 -> title2.textRes(R.string.ten_9)
                                    10 -> title2.textRes(R.string.ten_10)
                                }
                            }

                        }
                    }
                }

            }

            // 3. 报告时间
            findViewById<TextView>(R.id.mReportDateHealthDataV2TextView).apply {
                // The date is followed by a tab and wealthTip when wealthTip is present.
                text = dateAt
                // 3.1
                if (healthData.wealthTip.isNotEmpty()) append("\t" + healthData.wealthTip)
            }
            // 4.
            findViewById<HealthDataV2IndexProgressView>(R.id.mHealthIndexDateHealthDataV2TextView).setProgress(healthIndex)

            // With an empty tip the view is only looked up, so its visibility stays as the layout
            // sets it.
            if (detectTip.isNullOrEmpty()) {
                findViewById<TextView>(R.id.mTipHealthDataV2TextView)
            } else {
                findViewById<TextView>(R.id.mTipHealthDataV2TextView).apply {
                    visibility = View.VISIBLE
                    text = healthData.detectTip
                }
            }

            // 5. 设置列表的数据
            val list = ArrayList<HealthDataV2ItemData>()
            list.add(HealthDataV2ItemData(HealthDataProject.NEI_FEN_MI, mentalHealth))
            list.add(HealthDataV2ItemData(HealthDataProject.ZI_LV_SHEN_JING, physicalHealth))
            list.add(HealthDataV2ItemData(HealthDataProject.LI_XIAN_TI, metabolism))
            list.add(HealthDataV2ItemData(HealthDataProject.ATP, energy))
            list.add(HealthDataV2ItemData(HealthDataProject.XUE_ZHI_SHU, fluidBalance))
            list.add(HealthDataV2ItemData(HealthDataProject.QI_ZHI_SHU, vitality))
            if (cells > 0) list.add(HealthDataV2ItemData(HealthDataProject.XI_BAO_JIU_JIE, cells))

            //免疫力模块的交互，ecg需要隐藏
            if (immunity != null) {
                findViewById<TextView?>(R.id.ecgReport)!!.visibility = View.VISIBLE
                list.add(HealthDataV2ItemData(HealthDataProject.MIAN_YI_LI, immunity!!))
            } else {
                list.add(HealthDataV2ItemData(HealthDataProject.EMPTY, 0.0))
                findViewById<TextView?>(R.id.ecgReport)!!.visibility = View.GONE
            }
            list.add(HealthDataV2ItemData(HealthDataProject.EMPTY, 0.0))

            // The new list replaces the previous one entirely, and notifyDataSetChanged then
            // redraws every tile.
            mAdapter.setItems(list)
            // 通知数据发生改变
            mAdapter.notifyDataSetChanged()

        }

    }

    /**
     * Builds a collapsed section of report dates from healthDatas. A partner whose BLE info has
     * prefix "P" gets entries from the U.uniq call over createDate, and everyone else gets entries
     * from the U.uniq call over dateAt.
     */
    fun getHistoricalReport(): Section<Date_tittle, Date_report> {
        val section = Section<Date_tittle, Date_report>()
        val bleInfoData = getBLEInfoData()
        // Because of the short-circuit, bleInfoData is only dereferenced when isPartner() is true.
        if (isPartner() && bleInfoData!!.versionPrefix == "P") {
            section.parent = Date_tittle("查看报告")
            U.uniq(healthDatas) {
                it.createDate
            }.forEach {
                val dateA = it.createDate
                val dateReport = Date_report(dateA)
                section.children.add(dateReport)
            }
            section.expanded = false
        } else {
            section.parent = Date_tittle("查看7日内报告")
            U.uniq(healthDatas) {
                it.dateAt
            }.forEach {
                val dateA = it.dateAt
                val dateReport = Date_report(dateA)
                section.children.add(dateReport)
            }
            section.expanded = false
        }

        return section
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the same menu resource that initView places on the toolbar.
        menuInflater.inflate(R.menu.menu_health_data_v2_layout, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun addListener() {

        // Opens ReplayDetectionActivity. The entry is visible only when refreshUI found an
        // immunity value.
        findViewById<TextView>(R.id.ecgReport)!!.apply {
            onClick {
                this@HealthDataV2Activity.startActivity(
                    ReplayDetectionActivity::class.java)
            }
        }
        // 直接关闭当前 HealthDataV2Activity
        val mBackButton = findViewById<ColorFilterImageView>(R.id.mHealthDataV2BackView)
        mBackButton.onClick {
            finish()
        }

        // 文字报告
        val mTextReportButton = findViewById<TextView>(R.id.mTextReportHealthDataV2View)
        mTextReportButton.onClick {
            val titleString = getString(R.string.on_create_text_report)
            onReportClick(titleString)
        }
        // 资料分析 mOriginReportHealthDataV2View
        val moriginReportButton = findViewById<TextView>(R.id.mOriginReportHealthDataV2View)
        moriginReportButton.onClick {
            onOrganReportClick()
        }
        findViewById<FrameLayout?>(R.id.mDateHealthDataV2New)!!.apply {
            onClick {
                // Reads the record cached in ZSystem.healthData. An all-clear first value opens an
                // explanatory dialog, any other first value opens TenMajorIllnessesActivity, and
                // an alert list of any other size does nothing.
                if (ZSystem.healthData.alert.size == 3) {
                    when (ZSystem.healthData.alert[0].toInt()) {
                        0 -> {
                            AlertDialog.Builder(this@HealthDataV2Activity).apply {
                                setMessage("经连续14笔的健康检测值分析预测：\n一年内您无重大疾病风险。\n\n本项功能预测之十大疾病是：\n1.心血管内皮细胞缺氧\n2.心肌细胞疲劳\n3.脑细胞疲劳\n4.脑细胞缺氧\n5.脑血管内皮细胞功能下降\n6.心肌细胞功能下降\n7.心肌细胞缺氧\n8.肺泡细胞功能下降\n9.肾细胞功能下降\n10.肝细胞功能下降")
                                setNegativeButton("确认") { _: DialogInterface, _: Int -> }
                                val alertDialog = create()
                                alertDialog.show()

                                // After show(), the dialog window's width is set to the default
                                // display's width so the long message uses the whole screen.
                                val m = this@HealthDataV2Activity.getWindowManager()
                                val d = m.getDefaultDisplay()  //为获取屏幕宽、高
                                val p = alertDialog.getWindow().getAttributes()  //获取对话框当前的参数值
                                p.width = (d.getWidth()).toInt()
                                alertDialog.getWindow().setAttributes(p)     //设置生效

                            }

                        }
                        else -> {
                            // 这里跳转到10大疾病页面
                            val intent = Intent(this@HealthDataV2Activity, TenMajorIllnessesActivity::class.java)
                            // Opens the illness screen with no extras.
                            this@HealthDataV2Activity.startActivity(intent)

                        }
                    }
                }

            }
        }
    }


}
