package com.caltetix.biobridge

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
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
import com.caltetix.biobridge.ble.CameraActivity
import com.caltetix.biobridge.data.FaceDataCache
import com.caltetix.biobridge.data.ModeData
import com.caltetix.biobridge.fan.BleConnectionDescActivity
import com.caltetix.biobridge.fan.FaceMatchResultActivity
import com.caltetix.biobridge.fan.MainV2Activity
import com.caltetix.biobridge.fan.PartnerListActivity
import com.caltetix.biobridge.fan.customview.FaceMatchResultItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BiobridgeServer
import server.DetectionPaths
import java.awt.Color
import java.awt.image.BufferedImage
import java.time.Duration

/**
 * Detection jobs from the main screen: face comparison, the main screen's detection check and the
 * fingertip heart rate, against the camera and server stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowJpegYuvImage::class, ShadowTransformingBitmap::class, ShadowFingertipTextureView::class, ShadowFingertipSession::class, ShadowFingertipDevice::class])
class DetectionJobsTest : AppRunTest() {

    private val detection get() = server.paths.filterIsInstance<DetectionPaths>().single()

    @Before
    fun freshProcess() {
        ModeData.mode = 0
        BleDetectionActivity.finishTime = 0L
    }

    @After
    fun stopCamera() = FingertipCamera.uninstall()

    /** A face held before the camera: light forehead, mid cheeks, dark chin (each a third). */
    private val face = BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB).apply {
        createGraphics().apply {
            listOf(Color(235, 205, 185), Color(200, 150, 120), Color(110, 75, 60)).forEachIndexed { i, c ->
                color = c
                fillRect(0, i * 640 / 3, 480, 640 / 3 + 1)
            }
            dispose()
        }
    }

    /** The face screen while the window shows it: camera frames and the ring drawn, 10 ms a step. */
    private fun <T> runFaceScreen(screen: CVFaceRecognizeActivity, camera: FrontCamera, what: String, done: () -> T?): T {
        val ring = screen.findViewById<View>(R.id.mOpenCVProgressView)
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        return waitFor(what, 40_000) {
            camera.frame(screen)
            ring.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            done()
        }
    }

    private fun openFaceScreen(main: MainV2Activity, camera: FrontCamera): CVFaceRecognizeActivity =
        enter(main, R.id.mMainFaceTab, CVFaceRecognizeActivity::class.java).also { camera.surfaceReady(it) }

    private fun brightness(card: FaceMatchResultItemView): Int = card.mTitleTextView.text.split(" ").last().toInt()

    @Test
    fun faceComparisonShowsTheMatchAndLeadsToTheWearInstructions() {
        val main = startToMain()
        val camera = FrontCamera(face)
        val screen = openFaceScreen(main, camera)
        val intent = runFaceScreen(screen, camera, "the result screen") { nextScreen() }
        assertEquals(1, server.requests.count { it == "POST api/face/match" })
        assertTrue(screen.isFinishing)

        val result = open(intent, FaceMatchResultActivity::class.java)
        val layout = result.findViewById<android.view.ViewGroup>(R.id.mFaceMatchResultItemLayout)
        val cards = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<FaceMatchResultItemView>()
        assertEquals(listOf("额头", "面颊", "下巴"), cards.map { it.mTitleTextView.text.split(" ").first() })
        // the parts of the face the camera saw, as the server read them from the picture sent
        val (forehead, cheeks, chin) = cards.map { brightness(it) }
        assertEquals(212.0, forehead.toDouble(), 12.0)
        assertEquals(163.0, cheeks.toDouble(), 12.0)
        assertEquals(85.0, chin.toDouble(), 12.0)
        assertTrue(FaceDataCache.img.isNotEmpty())

        val next = layout.getChildAt(layout.childCount - 1) as TextView
        assertEquals("进入脉诊检测", next.text)
        next.performClick()
        openNext(BleConnectionDescActivity::class.java)
    }

    @Test
    fun faceMatchFailingOnceIsRetriedTwiceGivesTheAlert() {
        var failures = 1
        server.paths.add(0, object : BiobridgeServer.Paths {
            override fun answer(req: BiobridgeServer.Request): Any? =
                if (req.path == "api/face/match" && failures-- > 0) BiobridgeServer.Raw("busy".toByteArray(), "text/plain", 503) else null
        })
        val main = startToMain()
        val camera = FrontCamera(face)
        runFaceScreen(openFaceScreen(main, camera), camera, "the result screen after a retry") { nextScreen() }
        assertEquals(2, server.requests.count { it == "POST api/face/match" })

        failures = 2
        val camera2 = FrontCamera(face)
        runFaceScreen(openFaceScreen(main, camera2), camera2, "the alert") { dialogTexts().firstOrNull { it.startsWith("网络连接延迟") } }
        assertEquals(4, server.requests.count { it == "POST api/face/match" })
    }

    @Test
    fun detectionCheckEndsAtTheRefusedLicence() {
        val detectTime = System.currentTimeMillis() - 3_600_000
        server.records += BiobridgeServer.Record(MOBILE, detectTime, mapOf("heart" to listOf("70"), "IBI" to listOf("857")))
        val main = startToMain()
        // the partner list switches the detection mode on (ModeData.mode = 1)
        enter(main, R.id.mMainPartnerTab, PartnerListActivity::class.java)

        main.findViewById<View>(R.id.mMainDetectView).performClick()
        val liveness = openNext(FaceLivenessActivity::class.java)
        assertEquals(FaceSDKManager.getInstance().licenceRefusal, ShadowToast.getTextOfLatestToast())
        assertTrue(liveness.isFinishing)
        assertTrue(main.findViewById<TextView>(R.id.mMainHealthIndexView).text.startsWith("健康指数 "))
    }

    @Test
    fun fingertipHeartRateFollowsTheFrames() {
        val main = startToMain()
        FingertipCamera.install(app, 90)
        val screen = enter(main, R.id.mMainFingertipTab, CameraActivity::class.java)
        FingertipCamera.surfaceReady(screen)
        screen.findViewById<View>(R.id.start).performClick()

        val dialog = waitFor("the result dialog", 80_000) {
            ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<TextView>(R.id.heartbeat) != null }
        }
        val bpm = dialog.findViewById<TextView>(R.id.heartbeat).text.toString().toInt()
        assertEquals(90.0, bpm.toDouble(), 4.0)
        val upload = waitFor("the upload") { detection.fingerRates.singleOrNull() }
        assertEquals(bpm, upload.heartrate)
        assertEquals(0, upload.status)
    }
}
