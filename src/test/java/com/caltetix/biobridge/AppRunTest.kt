/*
 * Sets up and drives whole-app runs under Robolectric for the job test classes that extend it.
 * Before each test, startServer clears the static state an earlier test left in the shared
 * process, runs the application's onCreate again, starts a BiobridgeServer holding one account,
 * points the app at it and grants the permissions; stopServer closes the server afterwards. Tests
 * then chain launch, login and openNext, which startToMain combines, and every step waits through
 * waitFor. waitFor idles the main looper and polls until a condition gives a value. The text and
 * dialog helpers let assertions read the screen by walking view trees.
 */
package com.caltetix.biobridge

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.bluetooth.connect.ConnectController
import bluetooth.profile.BleManager
import com.caltetix.biobridge.fan.HealthDataV2Activity
import com.caltetix.biobridge.fan.LoginActivity
import com.caltetix.biobridge.fan.MainV2Activity
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.newsdk.HplusDB
import com.caltetix.biobridge.newsdk.HplusSDK
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.BiobridgeServer

/**
 * What the job tests share: the server stand-in with one account, the app pointed at it with its
 * permissions granted, and the ways a user goes through the screens (launcher, login, main screen).
 */
abstract class AppRunTest {

    /**
     * The application Robolectric created for this test. Its onCreate is called again in
     * startServer, once the earlier test's statics are cleared.
     */
    protected val app = RuntimeEnvironment.getApplication()
    protected lateinit var server: BiobridgeServer

    /**
     * The order matters. Statics are nulled before app.onCreate so the app builds its singletons
     * anew, and the server is started and pointed at before any screen is launched.
     */
    @Before
    fun startServer() {
        // a fresh process: no version known yet, no permission request of an earlier test pending
        com.karumi.dexter.Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        DataBase.appVersionData = null
        DataBase.isUpdateVersionDialogShowing = false
        com.caltetix.biobridge.fan.PartnerFieldKt.clearPartner()
        com.caltetix.biobridge.fan.clearFollow()
        // screens of an earlier test are never destroyed here: they would still hear this test's events
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // the band stack of an earlier test holds that test's Bluetooth adapter: taken down without
        // reconnecting (it would find this test's band), then built again by the app's own start
        BleManager.instance?.let {
            (it.connectionManager as? ConnectController)?.setAutoReconnect(false)
            it.onDestroy()
        }
        // Nulled after onDestroy has taken the old stack down, so nothing keeps the stopped
        // instance.
        BleManager.instance = null
        // The private static field is reached by reflection. With it and the database instance
        // nulled, the app's start creates both again instead of reusing objects tied to the
        // earlier test.
        HplusSDK::class.java.getDeclaredField("manager").apply { isAccessible = true }.set(null, null)
        HplusDB.instance = null
        // Robolectric has already run onCreate before this @Before. Calling it a second time,
        // after the clears above, lets the app recreate what was nulled.
        app.onCreate()
        // The server is given APP_VERSION, the version the app reports for itself, and start
        // returns the running server.
        server = BiobridgeServer(APP_VERSION).start()
        server.addAccount(MOBILE, PASSWORD)
        // Done before any screen starts, so the requests a test makes are recorded in
        // server.requests, which the tests assert on.
        server.pointAppHere()
        // Granted up front so permission checks pass without prompts. BandJobsTest denies the
        // location ones again where it needs no fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Runs after every test, failing ones included.
     */
    @After
    fun stopServer() = server.close()

    /** Runs the main looper until [done] gives a value, while the Rx io threads answer. */
    protected fun <T> waitFor(what: String, timeoutMs: Long = 15_000, done: () -> T?): T {
        // Deadline in wall-clock time. With the default 15 000 ms and 20 ms sleeps, done is tried
        // at most about 750 times.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling first lets results posted from other threads reach the screens before done
            // looks at them.
            shadowOf(Looper.getMainLooper()).idle()
            // A null from done means "not yet". Any non-null value ends the wait and is returned.
            done()?.let { return it }
            // The failure message lists server.requests, showing which calls the app did make
            // before it stalled.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; requests: ${server.requests}" }
            Thread.sleep(20)
        }
    }

    /**
     * Robolectric hands out each started intent once, so a call consumes it. The result is null
     * while nothing new was started.
     */
    protected fun nextScreen(): Intent? = shadowOf(app).nextStartedActivity

    protected fun launch(): Activity {
        // The launcher activity is whichever one the manifest names for the package, built through
        // setup (create, start, resume, visible).
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<out Activity>, launch).setup().get()
    }

    protected fun <A : Activity> open(intent: Intent, cls: Class<A>): A {
        // Fails fast if the app started a different screen than the one the caller expects.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The screen that the app starts next, built as [cls]. */
    protected fun <A : Activity> openNext(cls: Class<A>): A = open(waitFor(cls.simpleName) { nextScreen() }, cls)

    /**
     * Fills in the form and clicks without waiting for an answer. Callers follow with openNext for
     * the screen that login leads to.
     */
    protected fun login(mobile: String, password: String): LoginActivity {
        val login = openNext(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.mUserNameEditText).setText(mobile)
        login.findViewById<EditText>(R.id.mPwdEditText).setText(password)
        login.findViewById<View>(R.id.mLoginView).performClick()
        return login
    }

    /** From the launcher through login to the main screen. */
    protected fun startToMain(mobile: String = MOBILE, password: String = PASSWORD): MainV2Activity {
        // The launcher's started intent is left for login's openNext, which requires that screen
        // to be LoginActivity.
        launch()
        login(mobile, password)
        return openNext(MainV2Activity::class.java)
    }

    /** Presses a main-screen entry and builds the screen it starts. */
    protected fun <A : Activity> enter(main: Activity, tab: Int, cls: Class<A>): A {
        // tab is the id of the clickable view on the main screen.
        main.findViewById<View>(tab).performClick()
        return openNext(cls)
    }

    /**
     * A list row's tap opens the health-data screen, which names [name] and whose report line (date
     * and tip) ends with its newest record's heart rate [heart], asked for at [request].
     */
    protected fun rowShowsData(row: View, name: String, heart: Int, request: String) {
        row.performClick()
        val data = openNext(HealthDataV2Activity::class.java)
        // The report text starts empty, so waiting for it to be non-empty waits for the record to
        // arrive.
        val report = waitFor("the record shown") {
            data.findViewById<TextView>(R.id.mReportDateHealthDataV2TextView).text.toString().takeIf { it.isNotEmpty() }
        }
        // The line must end with a tab and the rate. For example, heart 72 means it ends with
        // "\t心率 72 次/分".
        assertTrue(report, report.endsWith("\t心率 $heart 次/分"))
        assertEquals(name, data.findViewById<TextView>(R.id.mMobileHealthDataV2TextView).text.toString())
        // request has the form of the server.requests entries, method then path, e.g. "GET
        // api/getEcgData3".
        assertTrue(server.requests.contains(request))
    }

    /** Every text a view holds. */
    protected fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits for the shown alert holding [text] and presses its positive button. */
    protected fun pressAlert(text: String) {
        // Only AlertDialogs still showing count, so an earlier alert with the same text that was
        // dismissed is passed over. The first match wins.
        val alert = waitFor(text) { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing && text in texts(it.window?.decorView) } }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling after the click runs the button's handler and whatever it posts before the caller
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Every text a shown dialog holds. */
    protected fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().flatMap { texts(it.window?.decorView) }

    /**
     * MOBILE and PASSWORD are the one account startServer adds, and the defaults of startToMain.
     */
    companion object {
        /** The version the app itself is (checkAppVersion). */
        const val APP_VERSION = "0.73"
        const val MOBILE = "13800000000"
        const val PASSWORD = "secret1"
    }
}
