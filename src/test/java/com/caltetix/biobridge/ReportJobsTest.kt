/*
 * Checks the health data and report screens end to end. Each test puts detections for MOBILE into
 * the server's records, opens the health data screen from the main screen and follows its entries:
 * term analysis, the ten-major forecast, history, the text report with PDF sharing, organ scores,
 * ECG replay and the cell list. Three value maps give known outcomes, with their tile scores and
 * health index stated beside each. The older map is stored two days back before every test, so
 * screens can compare the newest detection with the one before. FileProvider's cached roots are
 * cleared around each test because the external storage is moved for it.
 */
package com.caltetix.biobridge

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.caltetix.biobridge.ble.ReplayDetectionActivity
import com.caltetix.biobridge.ble.TextReportActivity
import com.caltetix.biobridge.fan.CellListActivity
import com.caltetix.biobridge.fan.HealthDataTermAnalysisActivity
import com.caltetix.biobridge.fan.HealthDataV2Activity
import com.caltetix.biobridge.fan.NewOrganDetailActivity
import com.caltetix.biobridge.fan.NewOrganDetailActivityExplain
import com.caltetix.biobridge.fan.NewOrganDetailActivity_ScoreChart
import com.caltetix.biobridge.fan.NewOrganSystemDetailActivity
import com.caltetix.biobridge.fan.OrganListActivity
import com.caltetix.biobridge.fan.PartnerField
import com.caltetix.biobridge.fan.TenMajorIllnessesActivity
import com.caltetix.biobridge.views.HealthDataTermScaleImageView
import com.caltetix.biobridge.views.ImmunityScaleImageView
import com.github.mikephil.charting.charts.BarChart
import com.yx.ecglineview.customview.EcgView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import server.BiobridgeServer
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The health data and report jobs, each from the main screen against the server
 * stand-in, over detections kept in its store.
 */
@RunWith(RobolectricTestRunner::class)
class ReportJobsTest : AppRunTest() {

    private val day = 24 * 3600 * 1000L
    /**
     * now is fixed when the test instance is made, so all records and expected dates within one
     * test use the same moment.
     */
    private val now = System.currentTimeMillis()

    /** Tiles 80, 100, 100, 100, 100, 100, 100: health index 97.1, no illness alert. */
    private val older = mapOf("LFnorm" to 70, "IBI" to 857, "breath" to 16, "SDNN" to 50, "rMMSD" to 40,
        "heart" to 70, "pNN20" to 50, "Pnn50" to 20, "SBP" to 118, "DBP" to 76, "LF" to 30, "HFnrom" to 40)

    /** A fast heart (气质数 50), high blood pressure: health index 92.9, no illness alert. */
    private val fair = older + mapOf("LFnorm" to 50, "heart" to 100, "SBP" to 142, "DBP" to 95)

    /**
     * Tiles 60, 50, 50, 50, 50, 50, 60: health index 52.9, illness 1 at (60 - 52.9) / 60 (the panel
     * then blinks until the screen is destroyed, so only the ten-major test keeps it).
     */
    private val poor = mapOf("LFnorm" to 90, "IBI" to 1157, "breath" to 26, "SDNN" to 100, "rMMSD" to 80,
        "heart" to 100, "pNN20" to 10, "Pnn50" to 20, "SBP" to 142, "DBP" to 95, "LF" to 60, "HFnrom" to 20)

    /**
     * The waveform stored with every record; the ECG replay must repeat it in order.
     */
    private val wave = listOf(10, 40, 200, 30, 60, 20)

    private fun keep(time: Long, values: Map<String, Int>) {
        // Each value goes in as a one-string list, e.g. heart 70 as ["70"], and waveformList
        // carries wave as strings.
        server.records += BiobridgeServer.Record(MOBILE, time,
            values.mapValues { listOf(it.value.toString()) } + ("waveformList" to wave.map { "$it" }))
    }

    @Before
    fun olderDetection() {
        FileConstants.PACKAGE_FOLDER_URL = ""
        // as on a device, the public Download folder lies in the external storage (FileProvider's root)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        forgetFileProviderRoots()
        // The detection two days back is there in every test unless the test clears the records.
        keep(now - 2 * day, older)
    }

    /**
     * FileProvider keeps the roots it found (this test's external storage) for the whole process;
     * each test has its own storage, so they are forgotten before and after.
     */
    @After
    fun forgetFileProviderRoots() {
        @Suppress("UNCHECKED_CAST")
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<String, Any>).clear()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun myData(newest: Map<String, Int> = fair): HealthDataV2Activity {
        // Stores newest at now, opens the health data tab and waits until the tile list has rows.
        keep(now, newest)
        val data = enter(startToMain(), R.id.mMainHealthDataTab, HealthDataV2Activity::class.java)
        waitFor("the tiles") { data.findViewById<RecyclerView>(R.id.mDateHealthDataV2RecyclerView).adapter!!.itemCount.takeIf { it > 0 } }
        return data
    }

    /** The list's row [index], laid out. */
    private fun row(list: RecyclerView, index: Int): View {
        // A RecyclerView makes view holders only when it is laid out, so it is measured and laid
        // out at 1080 by 5000 px first. A row beyond that height would have no holder, and the !!
        // would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * Dates in the form the reports are expected to show, in the Asia/Shanghai zone.
     */
    private fun dateAt(time: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        .apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date(time))

    /** The first view under [root] of type [cls] whose texts contain [text]. */
    private fun <V : View> find(root: View, cls: Class<V>, text: String): V? {
        // Pre-order search, so an outer view of the class is returned before any inner one.
        if (cls.isInstance(root) && texts(root).contains(text)) return cls.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), cls, text)?.let { return it }
        return null
    }

    private fun <V : View> find(root: View, cls: Class<V>): V? {
        if (cls.isInstance(root)) return cls.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), cls)?.let { return it }
        return null
    }

    @Test
    fun myDataTileTenMajorAndHistory() {
        // poor gives health index 52.9 and forecasts illness 1.
        val data = myData(poor)
        assertEquals("52.9\n健康指数", text(data, R.id.mHealthIndexDateHealthDataV2TextView))
        assertEquals("${dateAt(now)}\t心率 100 次/分", text(data, R.id.mReportDateHealthDataV2TextView))
        val tiles = data.findViewById<RecyclerView>(R.id.mDateHealthDataV2RecyclerView)
        // seven tiles, immunity and the padding tile
        assertEquals(9, tiles.adapter!!.itemCount)

        // The first tile is 内分泌, which scores 60 under poor.
        row(tiles, 0).performClick()
        val term = openNext(HealthDataTermAnalysisActivity::class.java)
        assertEquals("内分泌\n60", text(term, R.id.mContentHealthDataTermAnalysisTextView))
        assertNotNull(term.findViewById<TextView>(R.id.mContentHealthDataTermAnalysisTextView).compoundDrawables[1])
        val remark = app.getString(R.string.health_project_remark)
        val desc = term.findViewById<TextView>(R.id.mHealthDataTermAnalysisDescView).text as Spanned
        assertEquals(app.getString(R.string.health_project_nei_fen_mi_desc) + "\n" + remark, desc.toString())
        // There is exactly one red span, and it starts where the remark begins, so only the remark
        // is red.
        val red = desc.getSpans(0, desc.length, ForegroundColorSpan::class.java).single()
        assertEquals(app.getColor(R.color.colorPrimaryRed), red.foregroundColor)
        assertEquals(desc.length - remark.length, desc.getSpanStart(red))
        // The scale shows the score as a fraction: 60 gives 0.6.
        assertEquals(0.6f, term.findViewById<HealthDataTermScaleImageView>(R.id.mHealthDataTermAnalysisScaleView).mProgress, 0.001f)

        // the newest detection forecasts illness 1: the ten-major screen
        data.findViewById<View>(R.id.mDateHealthDataV2New).performClick()
        val ten = openNext(TenMajorIllnessesActivity::class.java)
        val tenTexts = texts(ten.main)
        // The forecast share is (60 - 52.9) / 60 = 0.11833, shown as 11.83%.
        assertTrue(tenTexts.toString(), tenTexts.contains(app.getString(R.string.ten_1) + "\n" + app.getString(R.string.ten_alert) + "\n11.83%"))

        // 历史报告: the older day, whose detection forecasts nothing
        data.findViewById<Toolbar>(R.id.reporttoolbar).menu.performIdentifierAction(R.id.action_bar_historical_report, 0)
        val history = ShadowDialog.getLatestDialog()
        val rows = history.window!!.decorView
        assertTrue(texts(rows).containsAll(listOf("查看7日内报告", dateAt(now), dateAt(now - 2 * day))))
        // The 7-day entry is clicked through its parent row; then the older day's date is picked.
        find(rows, TextView::class.java, "查看7日内报告")!!.let { (it.parent as View).performClick() }
        find(rows, TextView::class.java, dateAt(now - 2 * day))!!.performClick()
        waitFor("the older report") { text(data, R.id.mReportDateHealthDataV2TextView).takeIf { it.startsWith(dateAt(now - 2 * day)) } }
        assertEquals("${dateAt(now - 2 * day)}\t心率 70 次/分", text(data, R.id.mReportDateHealthDataV2TextView))
        // The older day loads older's values, heart 70 and index 97.1. This forecasts nothing, so
        // the button now shows the explanation.
        assertEquals("97.1\n健康指数", text(data, R.id.mHealthIndexDateHealthDataV2TextView))
        assertTrue(!history.isShowing)
        data.findViewById<View>(R.id.mDateHealthDataV2New).performClick()
        waitFor("the explanation") { dialogTexts().firstOrNull { it.contains("一年内您无重大疾病风险") } }

        // the blinking ends with the screen
        Instrumentation().callActivityOnDestroy(data)
        fun field(name: String) = HealthDataV2Activity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(data)
        // getMsg and Msg are private. After destroy the handler must hold no pending blink
        // callback.
        assertFalse((field("getMsg") as Handler).hasCallbacks(field("Msg") as Runnable))
    }

    @Test
    fun textReportAndItsPdfShared() {
        val data = myData()
        data.findViewById<View>(R.id.mTextReportHealthDataV2View).performClick()
        val report = openNext(TextReportActivity::class.java)
        val body = waitFor("the report") { text(report, R.id.mTextReportTextView).takeIf { it.isNotEmpty() } }
        // LFnorm 50 meets its ideal of 50 and scores 100. Heart 100 against the ideal 70 scores 50
        // and gives the 状况1 advice.
        assertTrue(body, body.startsWith("内分泌：100分\n\n测得 LFnorm = 50.0（理想值 50.0）\n状态良好\n\n"))
        assertTrue(body, body.contains("气质数：50分\n\n测得 heart = 100.0（理想值 70.0）\n偏离理想值，需要调理\n\n"))
        assertTrue(body, body.contains("建议：状况1:气质数偏低（50分），请注意休息与调理。\n"))
        // The shown age is this year minus the profile's birth year.
        val age = Calendar.getInstance().get(Calendar.YEAR) - 1990
        assertEquals("姓名：$MOBILE\n性别：男\n年龄：$age\n分析日期：${dateAt(now)}", text(report, R.id.mTextReportUserInfoTextView))

        report.findViewById<View>(R.id.sharePDF).performClick()
        val chooser = waitFor("the share sheet") { nextScreen() }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share goes through a chooser that wraps the send intent. Its stream URI has the
        // package name as authority.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.packageName, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        val pdf = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "健康报告.pdf").readBytes()
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF can be searched as a
        // string.
        val pdfText = String(pdf, Charsets.ISO_8859_1)
        assertTrue(pdfText.startsWith("%PDF-1.4") && pdfText.trimEnd().endsWith("%%EOF"))
        // The text is expected as hex of its UTF-16BE bytes; for example the full-width colon
        // U+FF1A appears as FF1A.
        assertTrue(pdfText.contains("气质数：50分".toByteArray(Charsets.UTF_16BE).joinToString("") { "%02X".format(it) }))
    }

    @Test
    fun organReportToScoresAndExplanation() {
        val data = myData()
        data.findViewById<View>(R.id.mOriginReportHealthDataV2View).performClick()
        val organs = openNext(OrganListActivity::class.java)
        val systems = organs.findViewById<RecyclerView>(R.id.mOrganSystemListView)
        // Five organ systems are listed, and the first is 循环系统.
        waitFor("the organ systems") { systems.adapter!!.itemCount.takeIf { it == 5 } }
        row(systems, 0).performClick()

        val system = openNext(NewOrganSystemDetailActivity::class.java)
        val pop = system.findViewById<View>(R.id.mNewOrganDetailPopView)
        waitFor("the organ pictures") { pop.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("循环系统\nCirculatory System", text(system, R.id.mNewOrganDetailNameTextView))
        pop.performClick()
        val grid = system.findViewById<ViewGroup>(R.id.mOrganDetailGridLayout)
        waitFor("the organ grid") { grid.takeIf { it.visibility == View.VISIBLE } }
        assertTrue(texts(grid).containsAll(listOf("心脏\nHeart", "血管\nBlood Vessels")))
        // The organ pictures are saved under ORGAN_FILE_DIRECTOR; the test waits for the first one
        // before going on.
        waitFor("the pictures kept") { File(FileConstants.ORGAN_FILE_DIRECTOR, "organ_0_0.png").takeIf { it.exists() } }
        find(grid, android.widget.FrameLayout::class.java, "心脏\nHeart")!!.performClick()

        // this detection's scores beside the one before, with the trend
        val organ = openNext(NewOrganDetailActivity::class.java)
        val anatomys = organ.findViewById<LinearLayout>(R.id.mNewOrganDetailListLayout)
        // The last four rows are numbered 1 to 4. Each reads number, part, this score, last score,
        // trend: 左心房 went from 1 to 4, hence ↑.
        assertEquals(listOf("1", "左心房", "4", "1", "↑"), texts(anatomys.getChildAt(anatomys.childCount - 4)))
        assertEquals(listOf("4", "右心室", "5", "1", "↑"), texts(anatomys.getChildAt(anatomys.childCount - 1)))

        organ.findViewById<View>(R.id.mHistoryScoreView).performClick()
        val chart = openNext(NewOrganDetailActivity_ScoreChart::class.java)
        val charts = chart.findViewById<RecyclerView>(R.id.OrganScoreView)
        waitFor("the score charts") { charts.adapter!!.itemCount.takeIf { it == 4 } }
        val bars = find(row(charts, 0), BarChart::class.java)!!.data.dataSets[0]
        // The first chart holds the earlier score and then this one: 1, then 4.
        assertEquals(listOf(1f, 4f), (0 until bars.entryCount).map { bars.getEntryForIndex(it).y })
        assertTrue(texts(row(charts, 0)).contains("左心房"))
        // Asking for the last 10 detections fetches the scores again, which makes a second
        // getBodyDatasScore2 request.
        chart.findViewById<Toolbar>(R.id.reporttoolbar).menu.performIdentifierAction(R.id.organScoreQuery_10times, 0)
        waitFor("the last 10") { server.requests.count { it == "GET api/getBodyDatasScore2" }.takeIf { it == 2 } }

        anatomys.getChildAt(anatomys.childCount - 4).performClick()
        val explain = openNext(NewOrganDetailActivityExplain::class.java)
        assertEquals("左心房", text(explain, R.id.mOrganExplainCaptionTextView))
        val explainTexts = texts(explain.findViewById(R.id.mOrganExplainListView))
        assertTrue(explainTexts.toString(), explainTexts.containsAll(listOf("循环系统 · 心脏", "此次评分", "4", "上次评分", "1")))
        val player = explain.findViewById<ViewGroup>(R.id.mOrganExplainVideo)
        find(player, TextView::class.java, "▶")!!.performClick()
        // The video address is the server URL plus video/ and the part's name.
        assertEquals(server.url + "video/左心房.mp4", shadowOf(find(player, VideoView::class.java)!!).videoURIString)
    }

    @Test
    fun ecgReplay() {
        val data = myData()
        val ecgReport = data.findViewById<View>(R.id.ecgReport)
        assertEquals(View.VISIBLE, ecgReport.visibility)
        ecgReport.performClick()
        val replay = openNext(ReplayDetectionActivity::class.java)
        waitFor("the values") { text(replay, R.id.immunitynumber).takeIf { it.isNotEmpty() } }
        // The values come from fair, which gives heart 100, SBP 142 and DBP 95, while breath 16 is
        // kept from older.
        assertEquals("：100分", text(replay, R.id.immunitynumber))
        assertTrue(text(replay, R.id.heartbeat).endsWith("：100次"))
        assertTrue(text(replay, R.id.systolic).endsWith("：142"))
        assertTrue(text(replay, R.id.diastolic).endsWith("：95"))
        assertTrue(text(replay, R.id.respiratory_rate).endsWith("：16次/分"))
        assertEquals("您的此次检测免疫力状态优秀", text(replay, R.id.immunity_comment1))
        assertTrue(text(replay, R.id.wei_comment).startsWith("此次检测有肝阳上亢趋势"))
        assertEquals(MOBILE, text(replay, R.id.phonenumber))
        assertTrue(replay.findViewById<View>(R.id.immunityScaleImageView) is ImmunityScaleImageView)

        // the recording beside the normal ECG, once the views are laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val recording = waitFor("the recording") { samples(replay.findViewById(R.id.ecg_view)).takeIf { it.size >= 16 } }
        // The recording repeats wave from its start: sample 7 is wave[1], which is 40.
        assertEquals(List(recording.size) { wave[it % wave.size] }, recording)
        val normal = waitFor("the normal ECG") { samples(replay.findViewById(R.id.ecg_view2)).takeIf { it.isNotEmpty() } }
        // The second view shows the start of the normal ECG that the activity provides.
        assertEquals(ReplayDetectionActivity.normalEcg().take(normal.size), normal)
    }

    @Suppress("UNCHECKED_CAST")
    private fun samples(view: EcgView): List<Int> =
        EcgView::class.java.getDeclaredField("samples").apply { isAccessible = true }.get(view) as List<Int>

    @Test
    fun cellEnergyAfterTheReport() {
        val main = startToMain()
        // the text report keeps the newest analysis (prefs healthData)
        keep(now, fair)
        val data = enter(main, R.id.mMainHealthDataTab, HealthDataV2Activity::class.java)
        waitFor("the tiles") { data.findViewById<RecyclerView>(R.id.mDateHealthDataV2RecyclerView).adapter!!.itemCount.takeIf { it > 0 } }
        data.findViewById<View>(R.id.mTextReportHealthDataV2View).performClick()
        openNext(TextReportActivity::class.java)
        // a partner viewed before: the entry clears it
        PartnerField.partnerId = 7

        val cells = enter(main, R.id.mMainCellTab, CellListActivity::class.java)
        val list = cells.findViewById<RecyclerView>(R.id.mCellRecyclerView)
        // 15 rows: system headers, each followed by its cells.
        waitFor("the cells") { list.adapter!!.itemCount.takeIf { it == 15 } }
        // a system header, then its cells: yesterday (the detection before) and now
        assertEquals(listOf("循环系统"), texts(row(list, 0)))
        // Each cell row gives the earlier detection's value and then the current one, here 80 then
        // 100.
        assertEquals(listOf("心肌细胞", "80", "100"), texts(row(list, 1)))
        assertEquals(listOf("心血管内皮细胞", "100", "100"), texts(row(list, 2)))
        assertEquals(listOf("肺泡细胞", "100", "50"), texts(row(list, 8)))
        // The pinned header above the list names the system of the top rows.
        assertEquals("循环系统", cells.findViewById<View>(R.id.mCurrentSystemLayout).findViewById<TextView>(R.id.mCeilSystemTextView).text.toString())
    }

    @Test
    fun myDataBeforeAnyDetection() {
        // Clearing also removes the detection added in @Before, so the screen has no data at all.
        server.records.clear()
        val data = enter(startToMain(), R.id.mMainHealthDataTab, HealthDataV2Activity::class.java)
        pressAlert("尚未拥有健康数据，请进行检测")
        // Once the alert is answered, the screen finishes.
        assertTrue(data.isFinishing)
    }

    @Test
    fun noPdfDataAndNoEcgYet() {
        val data = myData()
        data.findViewById<View>(R.id.mTextReportHealthDataV2View).performClick()
        val report = openNext(TextReportActivity::class.java)
        waitFor("the report") { text(report, R.id.mTextReportTextView).takeIf { it.isNotEmpty() } }
        // the server has no detection left
        server.records.clear()
        // Sharing asks the server for the data again, so the emptied store leads to the no-data
        // dialog.
        report.findViewById<View>(R.id.sharePDF).performClick()
        waitFor("no report data") { dialogTexts().firstOrNull { it.contains("无法获取报告，没有报告数据") } }

        // With no detection left, ECG replay shows the 先进行第一次脉诊检测 prompt.
        data.findViewById<View>(R.id.ecgReport).performClick()
        openNext(ReplayDetectionActivity::class.java)
        waitFor("no ECG yet") { dialogTexts().firstOrNull { it.contains("先进行第一次脉诊检测") } }
    }
}
