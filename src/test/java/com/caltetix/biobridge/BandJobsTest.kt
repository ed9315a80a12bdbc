/*
 * Runs the band jobs end to end. It covers binding a band found by scan, the first commands the
 * app writes to it, its hourly and sleep records landing in HplusDB, system-page settings reaching
 * the band, and the data-analysis screens showing the records, weather and air quality. Each test
 * fills the BandStandIn's records, advertises it, reaches the main screen through AppRunTest, and
 * binds with bind. The @Before clears process-wide state of HplusSDK, DataBase and
 * MyLocationManager; the @After closes the band and finishes every activity. clockFor moves the
 * looper's clock forward, so work the app schedules with delays comes due.
 */
package com.caltetix.biobridge

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import band.BandStandIn
import com.caltetix.biobridge.ble.BleDeviceListActivity
import com.caltetix.biobridge.fan.ConfirmDeviceInfoActivity
import com.caltetix.biobridge.fan.MainV2Activity
import com.caltetix.biobridge.fan.PageManager
import com.caltetix.biobridge.fan.analysis.DataAnalysisHomePageActivity
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.EnvironmentDataAnalysisActivity
import com.caltetix.biobridge.fan.analysis.MyLocationManager
import com.caltetix.biobridge.fan.analysis.UserSystemCenter
import com.caltetix.biobridge.fan.analysis.sleep.SleepDataAnalysisActivity
import com.caltetix.biobridge.fan.analysis.sport.SportDataAnalysisActivity
import com.caltetix.biobridge.fan.analysis.system.SystemHomePage
import com.caltetix.biobridge.newsdk.HplusDB
import com.caltetix.biobridge.newsdk.HplusSDK
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.BandPaths
import server.WaqiPaths
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Calendar
import java.util.concurrent.CompletableFuture

/** The band jobs from the main screen, against the band stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class BandJobsTest : AppRunTest() {

    private lateinit var band: BandStandIn
    /**
     * Read once when the test instance is created. The records and the expected date command use
     * these fields.
     */
    private val today: Calendar = Calendar.getInstance()
    private val year = today.get(Calendar.YEAR)
    /**
     * Calendar.MONTH counts from 0, so 1 is added to match the 1-based month of the records and of
     * the date command.
     */
    private val month = today.get(Calendar.MONTH) + 1
    private val day = today.get(Calendar.DAY_OF_MONTH)

    @Before
    fun band() {
        // The name given here is the one the system page must later show.
        band = BandStandIn(MAC, "BioBridge 3.0")
        // what an earlier test left in the app's process: settings, fetch flags, weather, location
        UserSystemCenter().setUserSystemData(null)
        HplusSDK.isSleepGetEnd = false
        HplusSDK.isSQIGetEnd = false
        HplusSDK.isSportDataGetEnd = false
        HplusSDK.getForecastData = false
        HplusSDK.weatherData = null
        DataBase.forecastData = null
        MyLocationManager.isGetLatitudeandLongitude = false
        MyLocationManager.bDlocation = null
        MyLocationManager.isCheckSelfPermission = false
        // The field is private, so it is cleared by reflection on the MyLocationManager object.
        MyLocationManager::class.java.getDeclaredField("location").apply { isAccessible = true }.set(MyLocationManager, null)
    }

    @After
    fun closeBand() {
        // Closed after each test, so a band does not carry over into the next test.
        band.close()
        // the analysis home page's weather loop runs until its screen finishes
        PageManager.appManager.finishAllActivity()
    }

    /** Runs the clock on in 100 ms steps until [done] gives a value. */
    private fun <T> clockFor(what: String, timeoutMs: Long = 15_000, done: () -> T?): T = waitFor(what, timeoutMs) {
        // Each pass moves the looper's clock by 100 ms, on top of waitFor's idle and its 20 ms
        // real sleep. Delayed posts such as timers therefore come due within the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done()
    }

    /** Room refuses the main thread: reads go through another one. */
    private fun <T> off(read: () -> T): T = CompletableFuture.supplyAsync(read).get()

    /** The list row of the device with this MAC, once the list has laid it out. */
    private fun row(list: Activity, mac: String): View? {
        // The list is never laid out by a window, so it has no child rows until it is measured.
        val rv = list.findViewById<RecyclerView>(R.id.mBleRecyclerView)
        // A fixed 1080×1920 exact size gives the RecyclerView room to bind its visible rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        // A row matches when any text inside it contains the MAC. The result is null until the
        // scan result has been laid out.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { mac in texts(it) }
    }

    /** 绑定手环 → the band's row → 连接 → 确认绑定; until the app is connected to it. */
    private fun bind(main: MainV2Activity) {
        val list = enter(main, R.id.mMainBleTab, BleDeviceListActivity::class.java)
        val row = waitFor("the band listed") { row(list, MAC) }
        // Before binding, the button offers 连接. The first test checks that it reads 断开 once the
        // band is bound.
        assertEquals("连接", row.findViewById<Button>(R.id.mConnectItemBleDevice).text.toString())
        row.findViewById<View>(R.id.mConnectItemBleDevice).performClick()
        val confirm = openNext(ConfirmDeviceInfoActivity::class.java)
        confirm.findViewById<View>(R.id.mConfirmBindView).performClick()
        // isConnected gives a Boolean. takeIf turns false into null, so waitFor keeps polling
        // until it is true.
        waitFor("connected") { HplusSDK.isConnected().takeIf { it } }
    }

    @Test
    fun bindingABandStoresItsMacConnectsAndSendsTheFirstCommands() {
        // Advertising before the app starts lets the list's scan find the band.
        band.advertise()
        val main = startToMain()
        bind(main)

        // Binding stores the band's MAC on the account in the server.
        assertEquals(MAC, server.accounts[MOBILE]!!.macAddress)
        // bindWatch must come before the last getBleInfo2 request, so the app reads the band info
        // again after binding.
        assertTrue(server.requests.indexOf("POST api/bindWatch") < server.requests.lastIndexOf("GET api/getBleInfo2"))
        // Binding produced exactly one connection to the band, not a reconnect loop.
        assertEquals(1, band.connections)
        // Waits until at least six writes arrived, then copies them, so later writes cannot change
        // the list being checked.
        val first = clockFor("the first commands") { band.written.takeIf { it.size >= 6 }?.toList() }
        assertArrayEquals(byteArrayOf(0x4F, 0x5A), first[0])
        // The second write carries today's date: the year's high byte (year shr 8), its low byte,
        // the 1-based month and the day.
        assertArrayEquals(byteArrayOf(0x08, (year shr 8).toByte(), year.toByte(), month.toByte(), day.toByte()), first[1])
        // Only the first byte of the third write is fixed. Its remaining bytes are not checked.
        assertEquals(0x09.toByte(), first[2][0])
        assertArrayEquals(byteArrayOf(0x4D), first[3])
        assertArrayEquals(byteArrayOf(0x5B, 0x5A), first[4])
        assertArrayEquals(byteArrayOf(0x52), first[5])

        // the bound band's row now offers 断开
        val list = enter(main, R.id.mMainBleTab, BleDeviceListActivity::class.java)
        // A new list screen, so its button text comes from the now-stored binding.
        val row = waitFor("the band listed again") { row(list, MAC) }
        assertEquals("断开", row.findViewById<Button>(R.id.mConnectItemBleDevice).text.toString())
    }

    @Test
    fun withBluetoothOffTheListsScanFailsAndListsNothing() {
        band.advertise()
        val main = startToMain()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Switched off after reaching the main screen and before the list opens, so the list's
        // scan starts with Bluetooth off.
        shadowOf(adapter).setEnabled(false)
        val list = enter(main, R.id.mMainBleTab, BleDeviceListActivity::class.java)
        // The outcome is an absence, so there is nothing to poll for. A short real wait and an
        // idle give any scan result the chance to show up.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, row(list, MAC))
        // No LE scan callback was registered with the adapter.
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
        // the list turns Bluetooth on only when its scan finds a device (onScanner)
        assertFalse(adapter.isEnabled)
    }

    @Test
    fun theBandsRecordsAreStoredInHplusDb() {
        // The assertions below read these hours as steps 1200 and 800, heart rates 72 and 80, and
        // a pressure of 121/79 for hour 8 only.
        band.hours += BandStandIn.Hour(year, month, day, 8, 1200, 72, 121, 79)
        band.hours += BandStandIn.Hour(year, month, day, 9, 800, 80, 0, 0)
        // From this record the assertions expect 90 deep, 200 shallow and 20 falling-asleep
        // minutes, one awakening and a chart starting at hour 23.
        band.sleeps += BandStandIn.Sleep(year, month, day, 23, 10, 1, 3 to 20, 1 to 90, 2 to 200, 3 to 10)
        // Stored without its dot: 1.97 becomes "197".
        band.firmware = "1.97"
        band.advertise()
        bind(startToMain())

        val db = HplusDB.getInstance(app)
        // Only this account's rows are kept. The day's total is 2000 = 1200 + 800 from the two
        // hours.
        val sport = clockFor("the day's sport row") { off { db.getSportDao().getAll() }.filter { it.mobile == MOBILE }.takeIf { it.isNotEmpty() } }
        assertEquals(1, sport.size)
        assertEquals(2000, sport[0].step)
        assertEquals(day, sport[0].date.get(Calendar.DAY_OF_MONTH))
        val rows = off { db.getRealStepDataDao().getAll() }.filter { it.mobile == MOBILE }
        // the band's own hours only, no row for the 5C frame's zero padding
        assertEquals(listOf(8, 9), rows.map { it.date.get(Calendar.HOUR_OF_DAY) }.sorted())
        val steps = rows.associateBy { it.date.get(Calendar.HOUR_OF_DAY) }
        assertEquals(1200 to 72, steps[8]!!.realStep to steps[8]!!.heart)
        // Hour 9 stores 2000, not its own 800. The stored value runs on from hour 8: 1200 + 800.
        assertEquals(2000 to 80, steps[9]!!.realStep to steps[9]!!.heart)
        val bp = off { db.getBpDataDao().getAll() }
        // Hour 9's 0/0 pressure gives no row, so there is exactly one.
        assertEquals(listOf(121 to 79), bp.map { it.sbp to it.dbp })
        // The sleep data arrives after the sport data, so it gets its own wait with the clock
        // running.
        val sleep = clockFor("the sleep row") { off { db.getSleepDao().getAll() }.firstOrNull() }
        assertEquals(90, sleep.deepSleepTime)
        assertEquals(200, sleep.shallowSleepTime)
        assertEquals(20, sleep.fallSleepTime)
        assertEquals(1, sleep.awakeCount)
        // single also fails if the chart holds more than one row.
        assertEquals(23, off { db.getSleepChartDao().getAll() }.single().startHour)
        assertEquals("197", HplusSDK.getDeviceData()!!.version)
    }

    /** 系统设置 → the system tab, once the page has its settings. */
    private fun systemPage(main: MainV2Activity): Activity {
        val page = enter(main, R.id.mMainSystemTab, SystemHomePage::class.java)
        // checkUserSystemInfoData gives a Boolean. takeIf turns false into null, so the wait lasts
        // until the settings are loaded.
        waitFor("the page's settings") { UserSystemCenter().checkUserSystemInfoData().takeIf { it } }
        // The click on the head view is followed by an idle, so its handler runs before the page
        // is used.
        page.findViewById<View>(R.id.mSystemCenterHeadView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    /** 屏保 设定: enters the seconds and presses 设定. */
    private fun setScreenTime(page: Activity, seconds: String) {
        page.findViewById<View>(R.id.mScreenSaverSetView).performClick()
        val dialog = waitFor("the screen time dialog") {
            // Other alert dialogs are skipped. Only the latest one holding the editSec field is
            // the screen-time dialog.
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.findViewById<EditText>(R.id.editSec) != null }
        }
        dialog.findViewById<EditText>(R.id.editSec).setText(seconds)
        // 设定 sends the entered seconds. The idle runs its handler before the caller checks the
        // band.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bandSettingsOnTheSystemPageReachTheBand() {
        band.advertise()
        val main = startToMain()
        bind(main)
        clockFor("the first commands") { band.written.takeIf { it.size >= 6 } }
        val page = systemPage(main)
        assertEquals("1.95", page.findViewById<TextView>(R.id.mSmartWatchVersionValueView).text.toString())
        // The name must be the one given to BandStandIn in @Before.
        assertEquals(band.name, page.findViewById<TextView>(R.id.mBleNameValueView).text.toString())

        setScreenTime(page, "15")
        // The setting counts as arrived only when the band itself reports 15.
        waitFor("the screen time on the band") { band.screenTime.takeIf { it == 15 } }
        assertEquals("15秒", page.findViewById<TextView>(R.id.mScreenSaverValueView).text.toString())
        Thread.sleep(1100) // the switches refuse taps within a second of the page's loading
        // A tap on the all-day heart-rate switch. It arrived when the band's allDayHeart turns
        // true.
        page.findViewById<View>(R.id.mAllDayHrvValueView).performClick()
        waitFor("all-day heart rate on the band") { band.allDayHeart.takeIf { it } }
    }

    @Test
    fun aSettingWhileDisconnectedAlertsAndItsButtonConnectsTheBoundBand() {
        // The account already holds the MAC, so the app knows a bound band without this test
        // binding one.
        server.accounts[MOBILE]!!.macAddress = MAC
        band.advertise()
        val main = startToMain()
        val page = systemPage(main)

        setScreenTime(page, "15")
        // Still 8, the value BandStandIn had: nothing was sent while disconnected.
        assertEquals(8, band.screenTime)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialogTexts().any { it.startsWith("蓝芽尚未连结成功") })
        // The alert's positive button connects to the stored MAC. Exactly one connection follows.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("connected to the bound band") { HplusSDK.isConnected().takeIf { it } }
        assertEquals(1, band.connections)
    }

    /** 数据分析: the loader asks the band for the day's data and opens the home page. */
    private fun analysis(main: MainV2Activity): DataAnalysisHomePageActivity {
        main.findViewById<View>(R.id.mMainAnalysisTab).performClick()
        // The loader may take long while it gathers the band's data, so the wait allows 60 s
        // before the home page's intent appears.
        return open(waitFor("the loader opening the home page", 60_000) { nextScreen() }, DataAnalysisHomePageActivity::class.java)
    }

    private fun <A : Activity> press(from: Activity, id: Int, cls: Class<A>): A {
        // Clicks the view, then builds the screen the click started, which must be of class cls.
        from.findViewById<View>(id).performClick()
        return openNext(cls)
    }

    /** Lays the screen out (its pager's fragments) and gives the text of the view. */
    private fun text(screen: Activity, id: Int): String? {
        // Measuring and laying out the whole window makes the pager attach its fragments, whose
        // views findViewById can then reach.
        val root = screen.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // null while the view does not exist yet, which callers' waits treat as "not yet".
        return screen.findViewById<TextView>(id)?.text?.toString()
    }

    @Test
    fun dataAnalysisShowsTheBandsRecordsTheWeatherAndTheAirQuality() {
        band.hours += BandStandIn.Hour(year, month, day, 8, 1200, 72, 121, 79)
        band.hours += BandStandIn.Hour(year, month, day, 9, 800, 80, 0, 0)
        band.sleeps += BandStandIn.Sleep(year, month, day, 23, 10, 1, 3 to 20, 1 to 90, 2 to 200, 3 to 10)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A GPS fix at 31.23, 121.47, timed now. The weather, air-quality and geo-feed requests
        // are expected for these same coordinates.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.23
            longitude = 121.47
            time = System.currentTimeMillis()
        })
        band.advertise()
        val main = startToMain()
        bind(main)
        clockFor("the first commands") { band.written.takeIf { it.size >= 6 } }

        val home = analysis(main)
        // The expected values come from BandPaths.weather for the same place and today's UTC date,
        // so the test fixes no numbers of its own.
        val weather = BandPaths.weather(31.23, 121.47, LocalDate.now(ZoneOffset.UTC))["current"] as Map<*, *>
        // The temperature shows rounded to whole degrees. For example, 18.6 shows as 常温:19度.
        assertEquals("常温:${Math.round((weather["temp"] as Double).toFloat())}度",
            waitFor("the weather", 40_000) { text(home, R.id.mTemperatureView)?.takeIf { it.startsWith("常温:") } })
        assertEquals("环境:${weather["humidity"]}%", text(home, R.id.mHumidityView))

        val sleep = press(home, R.id.mSleepAnalysisView, SleepDataAnalysisActivity::class.java)
        // 90 deep minutes show as 1小时30分钟, and 200 shallow minutes as 3小时20分钟.
        assertEquals("1小时30分钟", waitFor("deep sleep") { text(sleep, R.id.mDeepSleepTimeTextView)?.takeIf { it.isNotEmpty() } })
        assertEquals("3小时20分钟", text(sleep, R.id.mShallowSleepTimeTextView))
        val sport = press(home, R.id.mSportAnalysisView, SportDataAnalysisActivity::class.java)
        // 2000 is the day's total from the two hours.
        assertEquals("2000 步", waitFor("steps") { text(sport, R.id.mSportWalkStepTextView)?.takeIf { it.isNotEmpty() } })

        val air = press(home, R.id.mEnvironmentAnalysisView, EnvironmentDataAnalysisActivity::class.java)
        val pm25 = WaqiPaths.pm25(31.23, 121.47, LocalDate.now(ZoneId.of("Asia/Shanghai")))
        // The expected index is the larger of twice the PM2.5 value and the O3 value for the local
        // day. For example, pm25 40 and o3 70 give max(80, 70) = 80.
        val aqi = maxOf(2 * pm25, WaqiPaths.o3(31.23, LocalDate.now(ZoneId.of("Asia/Shanghai"))))
        // The text counts as shown once it holds the colon that follows its label.
        val shown = waitFor("the air quality") { text(air, R.id.mAQIView)?.takeIf { it.contains(":") } }
        assertTrue(shown, shown.contains(aqi.toString()))
        // The UV index is looked up by longitude and today's date.
        assertEquals("UVI(紫外线指数):${WaqiPaths.uvi(121.47, LocalDate.now())}", text(air, R.id.mUVILogView))
        // The air-quality feed was asked for by the same coordinates, joined with a semicolon.
        assertTrue(server.requests.any { it.startsWith("GET feed/geo:31.23;121.47") })
    }

    @Test
    fun dataAnalysisWithoutABandAlertsAndWithoutALocationTellsSo() {
        val main = startToMain()
        main.findViewById<View>(R.id.mMainAnalysisTab).performClick()
        // No band is bound yet, so the loader ends in its 网络环境异常 alert instead of opening the home
        // page.
        clockFor("the loader's alert", 60_000) {  dialogTexts().firstOrNull { it.startsWith("网络环境异常") } }

        band.advertise()
        bind(main)
        clockFor("the first commands") { band.written.takeIf { it.size >= 6 } }
        // location not granted yet: no fix, from Android or Baidu
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The band is bound now, so the loader opens the home page.
        val home = analysis(main)
        press(home, R.id.mEnvironmentAnalysisView, EnvironmentDataAnalysisActivity::class.java)
        // With no location, the environment screen only shows this toast.
        assertEquals("尚未获得当地位置，无法取得天气预报数据", ShadowToast.getTextOfLatestToast())
    }

    companion object {
        /**
         * Scanned for among the list rows, and stored on the account when binding succeeds.
         */
        const val MAC = "C4:7C:8D:6A:12:34"
    }
}
