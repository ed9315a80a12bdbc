/*
 * Drives the detection jobs from the main screen. These are face comparison from camera frames to
 * the result cards, the detection check that ends at the liveness screen, the fingertip heart
 * rate, and a band measurement that is uploaded and then shown. The @Config shadows stand in for
 * the image, texture, session and device classes, so that frames come from FrontCamera and
 * FingertipCamera. The @After uninstalls the fingertip camera and closes any band. runFaceScreen
 * pumps a face run: each pass feeds a frame, draws the progress ring and moves the clock 10 ms.
 * The checks read server.requests, the DetectionPaths uploads and server.records.
 */
package com.caltetix.biobridge

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import band.BandStandIn
import camera.FingertipCamera
import camera.FrontCamera
import camera.ShadowFingertipDevice
import camera.ShadowFingertipSession
import camera.ShadowFingertipTextureView
import camera.ShadowJpegYuvImage
import camera.ShadowTransformingBitmap
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import com.caltetix.biobridge.ble.BleDetectionActivity
import com.caltetix.biobridge.ble.BleDeviceListActivity
import com.caltetix.biobridge.ble.CameraActivity
import com.caltetix.biobridge.data.FaceDataCache
import com.caltetix.biobridge.fan.BleConnectionDescActivity
import com.caltetix.biobridge.fan.ConfirmDeviceInfoActivity
import com.caltetix.biobridge.fan.FaceMatchResultActivity
import com.caltetix.biobridge.fan.HealthDataV2Activity
import com.caltetix.biobridge.fan.MainV2Activity
import com.caltetix.biobridge.fan.customview.FaceMatchResultItemView
import com.caltetix.biobridge.newsdk.HplusSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BiobridgeServer
import server.DetectionPaths
import server.HealthRecords
import java.awt.Color
import java.awt.image.BufferedImage
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Detection jobs from the main screen: face comparison, the main screen's detection check and the
 * fingertip heart rate, against the camera and server stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowJpegYuvImage::class, ShadowTransformingBitmap::class, ShadowFingertipTextureView::class, ShadowFingertipSession::class, ShadowFingertipDevice::class])
class DetectionJobsTest : AppRunTest() {

    /**
     * A getter, so each use looks up this test's server. single fails if the server holds no
     * DetectionPaths, or more than one.
     */
    private val detection get() = server.paths.filterIsInstance<DetectionPaths>().single()

    @Before
    fun freshProcess() {
        // finishTime is static. It is reset so that a finish left by an earlier test does not make
        // this test's first check look too frequent.
        BleDetectionActivity.finishTime = 0L
    }

    private var band: BandStandIn? = null

    @After
    fun stopCamera() {
        // Runs after every test, even those that never installed the camera.
        FingertipCamera.uninstall()
        band?.close()
    }

    /** A face held before the camera: light forehead, mid cheeks, dark chin (each a third). */
    private val face = BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB).apply {
        createGraphics().apply {
            listOf(Color(235, 205, 185), Color(200, 150, 120), Color(110, 75, 60)).forEachIndexed { i, c ->
                color = c
                // Each stripe is 640/3 = 213 rows plus one, so the fills leave no gap. The third
                // starts at row 426 and its 214 rows reach 640.
                fillRect(0, i * 640 / 3, 480, 640 / 3 + 1)
            }
            // Releases the graphics once the three stripes are drawn.
            dispose()
        }
    }

    /** The face screen while the window shows it: camera frames and the ring drawn, 10 ms a step. */
    private fun <T> runFaceScreen(screen: CVFaceRecognizeActivity, camera: FrontCamera, what: String, done: () -> T?): T {
        val ring = screen.findViewById<View>(R.id.mOpenCVProgressView)
        // A 200×200 offscreen canvas. Drawing the ring into it runs the ring's drawing code, which
        // no real window would trigger here.
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        // Up to 40 s, since the comparison needs many frames and a server round trip.
        return waitFor(what, 40_000) {
            camera.frame(screen)
            ring.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            done()
        }
    }

    /**
     * The camera is told the surface is ready only after enter has built the screen.
     */
    private fun openFaceScreen(main: MainV2Activity, camera: FrontCamera): CVFaceRecognizeActivity =
        enter(main, R.id.mMainFaceTab, CVFaceRecognizeActivity::class.java).also { camera.surfaceReady(it) }

    /**
     * A card's title is the part name, then its brightness after a space. For example, "额头 212"
     * gives 212.
     */
    private fun brightness(card: FaceMatchResultItemView): Int = card.mTitleTextView.text.split(" ").last().toInt()

    @Test
    fun faceComparisonShowsTheMatchAndLeadsToTheWearInstructions() {
        val main = startToMain()
        val camera = FrontCamera(face)
        val screen = openFaceScreen(main, camera)
        val intent = runFaceScreen(screen, camera, "the result screen") { nextScreen() }
        // Exactly one match request: the result screen came without retries.
        assertEquals(1, server.requests.count { it == "POST api/face/match" })
        // The face screen finishes itself once it has started the result screen.
        assertTrue(screen.isFinishing)

        val result = open(intent, FaceMatchResultActivity::class.java)
        val layout = result.findViewById<android.view.ViewGroup>(R.id.mFaceMatchResultItemLayout)
        val cards = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<FaceMatchResultItemView>()
        // The first word of each title names the part, in forehead, cheek, chin order.
        assertEquals(listOf("额头", "面颊", "下巴"), cards.map { it.mTitleTextView.text.split(" ").first() })
        // the parts of the face the camera saw, as the server read them from the picture sent
        val (forehead, cheeks, chin) = cards.map { brightness(it) }
        // Each brightness may differ by up to 12 from the expected value.
        assertEquals(212.0, forehead.toDouble(), 12.0)
        assertEquals(163.0, cheeks.toDouble(), 12.0)
        assertEquals(85.0, chin.toDouble(), 12.0)
        assertTrue(FaceDataCache.img.isNotEmpty())

        // The last child of the card layout is the text that leads on to the next step.
        val next = layout.getChildAt(layout.childCount - 1) as TextView
        assertEquals("进入脉诊检测", next.text)
        next.performClick()
        openNext(BleConnectionDescActivity::class.java)
    }

    @Test
    fun faceMatchFailingOnceIsRetriedAndTwiceGivesTheAlert() {
        var failures = 1
        // Inserted first, so it sees each request before the other handlers. It returns null to
        // let them answer.
        server.paths.add(0, object : BiobridgeServer.Paths {
            override fun answer(req: BiobridgeServer.Request): Any? =
                if (req.path == "api/face/match" && failures-- > 0) BiobridgeServer.Raw("busy".toByteArray(), "text/plain", 503) else null
        })
        val main = startToMain()
        val camera = FrontCamera(face)
        runFaceScreen(openFaceScreen(main, camera), camera, "the result screen after a retry") { nextScreen() }
        // One failed request plus its retry.
        assertEquals(2, server.requests.count { it == "POST api/face/match" })

        // Two failures in a row: the retry fails as well.
        failures = 2
        val camera2 = FrontCamera(face)
        runFaceScreen(openFaceScreen(main, camera2), camera2, "the alert") { dialogTexts().firstOrNull { it.startsWith("网络连接延迟") } }
        // The 2 earlier requests plus 2 failing ones. The app tried twice before the alert.
        assertEquals(4, server.requests.count { it == "POST api/face/match" })
    }

    @Test
    fun detectionCheckEndsAtTheRefusedLicence() {
        // An hour before now, so this account has a recent record for the check to find.
        val detectTime = System.currentTimeMillis() - 3_600_000
        val record = BiobridgeServer.Record(MOBILE, detectTime, mapOf("heart" to listOf("70"), "IBI" to listOf("857")))
        server.records += record
        val main = startToMain()

        main.findViewById<View>(R.id.mMainDetectView).performClick()
        val liveness = openNext(FaceLivenessActivity::class.java)
        // The toast text must equal FaceSDKManager's licenceRefusal, after which the liveness
        // screen finishes.
        assertEquals(FaceSDKManager.getInstance().licenceRefusal, ShadowToast.getTextOfLatestToast())
        assertTrue(liveness.isFinishing)
        // the checked record's health index is shown on the main screen
        val shown = HealthRecords.healthData(record)
        assertEquals("健康指数 ${shown["healthIndex"]}（${shown["dateAt"]}）", main.findViewById<TextView>(R.id.mMainHealthIndexView).text.toString())
    }

    @Test
    fun aNewAccountsDetectionCheckReachesLiveness() {
        val main = startToMain()
        main.findViewById<View>(R.id.mMainDetectView).performClick()
        openNext(FaceLivenessActivity::class.java)
        // Even a new account with no records makes the app ask for its recent health data first.
        assertTrue(server.requests.contains("GET api/getRecentHealthData2"))
    }

    @Test
    fun fingertipHeartRateFollowsTheFrames() {
        val main = startToMain()
        // The shown rate is expected to settle within 6 of this 90.
        FingertipCamera.install(app, 90)
        val screen = enter(main, R.id.mMainFingertipTab, CameraActivity::class.java)
        // The surface is declared ready before the start button is pressed.
        FingertipCamera.surfaceReady(screen)
        screen.findViewById<View>(R.id.start).performClick()

        // The measurement runs on many frames, so the wait allows up to 80 s.
        val dialog = waitFor("the result dialog", 80_000) {
            ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<TextView>(R.id.heartbeat) != null }
        }
        val bpm = dialog.findViewById<TextView>(R.id.heartbeat).text.toString().toInt()
        assertEquals(90.0, bpm.toDouble(), 6.0) // the starting value is a random 70..80
        // singleOrNull waits until there is exactly one upload.
        val upload = waitFor("the upload") { detection.fingerRates.singleOrNull() }
        assertEquals(bpm, upload.heartrate)
        // The uploaded status is 0.
        assertEquals(0, upload.status)
    }
    /** 面部比对 → the result cards → 进入脉诊检测: the wear instructions' intent. */
    private fun faceToWearInstructions(main: MainV2Activity): Intent {
        val camera = FrontCamera(face)
        // Like the face comparison test, but it returns the intent of the wear instructions
        // instead of checking the cards.
        val intent = runFaceScreen(openFaceScreen(main, camera), camera, "the result screen") { nextScreen() }
        val layout = open(intent, FaceMatchResultActivity::class.java).findViewById<android.view.ViewGroup>(R.id.mFaceMatchResultItemLayout)
        // The last child is the text that leads to the wear instructions.
        layout.getChildAt(layout.childCount - 1).performClick()
        return waitFor("the wear instructions") { nextScreen() }
    }

    /** 绑定手环 → the band's row → 连接 → 确认绑定, until the app is connected to the band. */
    private fun bind(main: MainV2Activity) {
        // The same steps as BandJobsTest's bind, with the row lookup written inline.
        val list = enter(main, R.id.mMainBleTab, BleDeviceListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.mBleRecyclerView)
        val row = waitFor("the band listed") {
            // The list has no window, so it is measured and laid out on every pass until the
            // band's row appears.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 1920)
            (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { MAC in texts(it) }
        }
        // The row's connect button opens the confirm screen.
        row.findViewById<View>(R.id.mConnectItemBleDevice).performClick()
        openNext(ConfirmDeviceInfoActivity::class.java).findViewById<View>(R.id.mConfirmBindView).performClick()
        // isConnected false becomes null, so the wait lasts until the band is connected.
        waitFor("connected") { HplusSDK.isConnected().takeIf { it } }
    }

    @Test
    fun bandMeasurementIsUploadedAndShownOnMyHealthData() {
        // Stored in the band field as well, so the @After closes it. advertise returns the band,
        // which is used at once.
        val band = BandStandIn(MAC, "BioBridge 3.0").also { band = it }.advertise()
        band.detection = BandStandIn.Detection().apply {
            heart = 72; spO2 = 97; bpm = 71; ibi = 845; sdnn = 48; rmssd = 39; pnn20 = 45; pnn50 = 18; lfNorm = 55; hfNorm = 45
            lf = 620; breath = 15; sdsd = 30; signal = 90; power = 1500; vlf = 300
            waveform = IntArray(48) { 120 + (it % 10) * 8 } // 20 values and 48 samples fill 4 frames of 17 bytes
        }
        val main = startToMain()
        bind(main)
        val desc = open(faceToWearInstructions(main), BleConnectionDescActivity::class.java)
        desc.findViewById<View>(R.id.mBleConnectionAdornFinishView).performClick()
        val intent = waitFor("the detection screen") { nextScreen() }
        assertEquals(BleDetectionActivity::class.java.name, intent.component!!.className)
        // Built by hand, and its controller kept, so the screen can be destroyed once it finishes.
        val detection = Robolectric.buildActivity(BleDetectionActivity::class.java, intent).setup()

        // The measurement needs the clock to run, so each pass moves it 100 ms. Up to 60 s are
        // allowed for the next screen.
        val next = waitFor("my health data", 60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            nextScreen()
        }
        // The app asked for getEcgData3 during the measurement.
        assertTrue(server.requests.contains("GET api/getEcgData3"))
        val record = server.records.last()
        assertEquals(listOf("72"), record.fields["heart"])
        // IBI is uploaded as decimal text, so 845 becomes "845.0".
        assertEquals("845.0", record.fields["IBI"]!!.single())
        // The waveform is uploaded sample by sample as text. For example, sample 13 is 120 + 3 × 8
        // = 144.
        assertEquals((0 until 48).map { (120 + (it % 10) * 8).toString() }, record.fields["waveformList"])
        assertEquals(listOf("0"), record.fields["SBP"]) // blood pressure is uploaded as 0/0
        // At least one write to the band starts with 0x41.
        assertTrue(band.written.any { it[0] == 0x41.toByte() })

        // The detection screen finished itself after starting the next screen.
        assertTrue(detection.get().isFinishing)
        detection.pause().stop().destroy() // the system ends the finished screen

        val data = open(next, HealthDataV2Activity::class.java)
        val shown = waitFor("the new record shown") {
            data.findViewById<TextView>(R.id.mReportDateHealthDataV2TextView).text.toString().takeIf { "心率 72" in it }
        }
        // The report starts with today's date, formatted in Asia/Shanghai time.
        assertTrue(shown.startsWith(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date())))

        // a second detection check within 60 s of the finished detection is refused
        main.findViewById<View>(R.id.mMainDetectView).performClick()
        // The check is refused with this alert instead of opening liveness.
        waitFor("the too-frequent alert") { dialogTexts().firstOrNull { it.startsWith("您过于频繁检测") } }
    }

    @Test
    fun wearInstructionsWithoutTheBandGiveTheAlerts() {
        val main = startToMain()
        val intent = faceToWearInstructions(main)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Switched on first, so the first attempt finds Bluetooth on and no band.
        shadowOf(adapter).setEnabled(true)

        // Bluetooth on, no band connected
        val desc = open(intent, BleConnectionDescActivity::class.java)
        desc.findViewById<View>(R.id.mBleConnectionAdornFinishView).performClick()
        // With no band connected, pressing the alert's button finishes the screen.
        pressAlert("信息异常，请重新操作")
        assertTrue(desc.isFinishing)

        // Bluetooth off: the alert's button turns it on
        shadowOf(adapter).setEnabled(false)
        // The same intent opens a second screen, this time with Bluetooth off.
        val again = open(intent, BleConnectionDescActivity::class.java)
        again.findViewById<View>(R.id.mBleConnectionAdornFinishView).performClick()
        pressAlert("蓝芽尚未连接成功，请确认配戴正确")
        // This alert's button switches Bluetooth on.
        assertTrue(adapter.isEnabled)
        assertTrue(again.isFinishing)
        // Neither alert started a new screen.
        assertEquals(null, nextScreen())
    }

    companion object {
        /**
         * Kept distinct from BandJobsTest's MAC, and matched against the list rows when binding.
         */
        const val MAC = "C4:7C:8D:6A:12:35"
    }
}
