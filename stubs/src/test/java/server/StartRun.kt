package server

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.dialog.VersionUpdateDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import camera.FingertipCamera
import camera.FrontCamera
import camera.ShadowFingertipDevice
import camera.ShadowFingertipSession
import camera.ShadowFingertipTextureView
import camera.ShadowJpegYuvImage
import camera.ShadowTransformingBitmap

/**
 * The start command (mvn -B test -Pstart): the server stand-in on a free loopback port, seeded with
 * one account and a version (-Dstart.mobile, -Dstart.password, -Dstart.version), the app pointed at
 * it and run from its launcher activity under Robolectric; it logs in and prints each screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowJpegYuvImage::class, ShadowTransformingBitmap::class, ShadowFingertipTextureView::class,
    ShadowFingertipSession::class, ShadowFingertipDevice::class])
class StartRun {

    private val app = RuntimeEnvironment.getApplication()

    private fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(v: View?): List<String> = when {
        v == null || v.visibility != View.VISIBLE -> emptyList()
        v is EditText -> listOf("[input: ${v.hint ?: ""}]")
        v is Button -> listOf("[${v.text}]")
        v is TextView -> listOfNotNull(v.text.toString().trim().takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(name: String, root: View?) =
        println("== $name: " + texts(root).joinToString(" | ").take(400))

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idleUntil(1_000) { false } // its requests answer
        show("${cls.simpleName} \"${activity.title}\"", activity.window.decorView)
        return activity
    }

    private fun next(): Intent? {
        var intent: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent
    }

    @Test
    fun run() {
        val mobile = System.getProperty("start.mobile") ?: "13800000000"
        val password = System.getProperty("start.password") ?: "secret1"
        BiobridgeServer(System.getProperty("start.version") ?: "0.73").start().use { server ->
            server.addAccount(mobile, password)
            server.pointAppHere()
            server.sms.listener = { m, category, code -> println("== SMS to $m (category $category): $code") }
            // the band stand-in advertises, so 绑定手环 lists it
            val band = band.BandStandIn("C4:7C:8D:6A:12:34", "BioBridge 3.0").advertise()
            println("== band ${band.name} ${band.device.address} advertising")
            FingertipCamera.install(app, System.getProperty("start.bpm")?.toInt() ?: 75)
            println("== server ${server.url}: account $mobile / $password, version ${server.versionName}")
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

            open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            var intent = next()
            ShadowDialog.getShownDialogs().filterIsInstance<VersionUpdateDialog>().firstOrNull()?.let { dialog ->
                idleUntil { dialog.findViewById<TextView>(R.id.mVersionTitleView).text.isNotEmpty() }
                show("VersionUpdateDialog", dialog.window?.decorView)
                println("-- pressing \"${dialog.findViewById<Button>(R.id.mLateUpdateView).text}\"")
                dialog.findViewById<View>(R.id.mLateUpdateView).performClick()
                intent = next()
            }
            val login = open(intent ?: return println("== no screen after the splash; requests: ${server.requests}"))
            login.findViewById<EditText>(R.id.mUserNameEditText).setText(mobile)
            login.findViewById<EditText>(R.id.mPwdEditText).setText(password)
            println("-- logging in as $mobile")
            login.findViewById<View>(R.id.mLoginView).performClick()
            val mainIntent = next()
            if (mainIntent == null) {
                ShadowDialog.getShownDialogs().forEach { show("dialog", it.window?.decorView) }
                return
            }
            val main = open(mainIntent)
            for (id in listOf(R.id.mMainHealthDataTab, R.id.mMainPartnerTab, R.id.mMainFollowTab, R.id.mMainCellTab,
                    R.id.mMainAnalysisTab, R.id.mMainSystemTab, R.id.mMainBleTab, R.id.mMainFingertipTab, R.id.mMainFaceTab)) {
                val tab = main.findViewById<View>(id)
                println("-- pressing ${texts(tab).joinToString(" ")}")
                val shown = ShadowDialog.getShownDialogs().size
                tab.performClick()
                val entry = next()
                if (entry == null) { alert(shown); continue }
                try { cameraFrames(open(entry)) } catch (t: Throwable) { println("== ${entry.component?.shortClassName}: $t") }
            }
            println("== requests: ${server.requests}")
            FingertipCamera.uninstall()
        }
    }

    /** An entry that opens no screen may end in an alert (数据分析 without a bound band): it prints the alert's texts. */
    private fun alert(shownBefore: Int) {
        fun newAlert() = ShadowDialog.getShownDialogs().drop(shownBefore)
            .lastOrNull { it.isShowing && it is android.app.AlertDialog && it !is android.app.ProgressDialog }
        idleUntil(30_000) { newAlert() != null }
        newAlert()?.let { show("alert", it.window?.decorView) }
    }

    /**
     * The camera stand-ins give the face and fingertip screens their frames (-Dstart.face: a picture
     * file held before the front camera, else a plain skin-coloured one; -Dstart.bpm: the fingertip's
     * pulse, 75 by default), and the run prints what each screen then shows.
     */
    private fun cameraFrames(screen: Activity) {
        if (screen is com.caltetix.biobridge.ble.CameraActivity) {
            FingertipCamera.surfaceReady(screen)
            screen.findViewById<View>(R.id.start).performClick()
            idleUntil(90_000) { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(R.id.heartbeat) != null } }
            idleUntil(1_000) { false } // the upload answers
            ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<TextView>(R.id.heartbeat) != null }
                ?.let { show("fingertip result", it.window?.decorView) }
        }
        if (screen is com.hyq.hm.hyperlandmark.OpenCVActivity) {
            val face = System.getProperty("start.face")?.let { javax.imageio.ImageIO.read(java.io.File(it)) }
                ?: java.awt.image.BufferedImage(480, 640, java.awt.image.BufferedImage.TYPE_INT_RGB).apply {
                    createGraphics().apply { color = java.awt.Color(220, 180, 150); fillRect(0, 0, 480, 640); dispose() }
                }
            val camera = FrontCamera(face)
            camera.surfaceReady(screen)
            // the window draws the progress ring, which advances only when drawn
            val ring = screen.findViewById<View>(R.id.mOpenCVProgressView)
            val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888))
            var result: Intent? = null
            val end = System.currentTimeMillis() + 40_000
            while (result == null && System.currentTimeMillis() < end) {
                camera.frame(screen)
                ring.draw(canvas)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
                result = shadowOf(app).nextStartedActivity
            }
            result?.let { open(it) } ?: ShadowDialog.getShownDialogs().lastOrNull()?.let { show("face screen", it.window?.decorView) }
        }
    }
}
