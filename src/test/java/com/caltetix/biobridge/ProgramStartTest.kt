/*
 * Covers starting the app from the launcher under Robolectric: the version check, login, each
 * main-screen entry and the update download. Each test reads what the app sent from
 * server.requests and which screen it started through nextScreen, waiting wherever replies arrive
 * later. The update tests share one helper. It publishes a version and sets up Wi-Fi, a Download
 * folder in external storage and free space on the data directory before launch, then taps update
 * on the dialog that appears.
 */
package com.caltetix.biobridge

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.caltetix.biobridge.fan.LoginActivity
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.MainV2Activity
import com.caltetix.biobridge.fan.dialog.VersionUpdateDialog
import com.caltetix.biobridge.fan.shared.getToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** Splash, version check, login and the main screen from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest : AppRunTest() {

    @Test
    fun startWithoutTokenReachesLoginAndLoginReachesEachMainEntry() {
        launch()
        login("13800000000", "secret1")
        // Logging in must start the main screen and leave a non-empty token stored.
        val main = open(waitFor("main screen") { nextScreen() }, MainV2Activity::class.java)
        assertTrue(getToken()!!.isNotEmpty())
        // echo and api/notification go once a process (while DataBase keeps their answers)
        assertTrue(server.requests.toString(), server.requests.containsAll(listOf("GET api/notification2", "GET api/getAppVersion", "POST api/login")))
        // The title ends with the logged-in mobile.
        assertEquals("主页 13800000000", main.findViewById<TextView>(R.id.mMainTitleView).text.toString())

        val entries = mapOf(R.id.mMainHealthDataTab to "HealthDataV2Activity", R.id.mMainPartnerTab to "PartnerListActivity",
            R.id.mMainFollowTab to "MyFollowListActivity", R.id.mMainCellTab to "CellListActivity",
            // 数据分析 loads the band's data first (GetDataAsyncTask): BandJobsTest
            R.id.mMainSystemTab to "SystemHomePage",
            R.id.mMainBleTab to "BleDeviceListActivity", R.id.mMainFingertipTab to "CameraActivity",
            R.id.mMainFaceTab to "CVFaceRecognizeActivity")
        // Each tab is tapped in turn, and only the next started intent is compared. So each entry
        // is checked against its own screen, by the short class name after the last dot.
        for ((id, screen) in entries) {
            main.findViewById<View>(id).performClick()
            val started = waitFor(screen) { nextScreen() }
            assertEquals(screen, started.component!!.shortClassName.substringAfterLast('.'))
        }
    }

    @Test
    fun wrongPasswordShowsTheServersMessageEmptyMobileSendsNothingAndTheOtherButtonsOpenTheirScreens() {
        launch()
        val login = login("13800000000", "wrong")
        // The wrong password keeps the login screen open, shows the server's message in a dialog
        // and starts no screen.
        waitFor("the server's message") { dialogTexts().firstOrNull { it == "密码错误，请重新输入" } }
        assertFalse(login.isFinishing)
        assertEquals(null, nextScreen())

        // Empty mobile with a valid password: refused by a toast before any request, as the
        // unchanged count shows.
        login.findViewById<EditText>(R.id.mUserNameEditText).setText("")
        login.findViewById<EditText>(R.id.mPwdEditText).setText("secret1")
        val sent = server.requests.size
        login.findViewById<View>(R.id.mLoginView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("用户名和密码不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(sent, server.requests.size)
        assertEquals(null, nextScreen())

        login.findViewById<View>(R.id.mRegisterBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The register button leads to the privacy page first. It is opened so the back press
        // below can prove that it gets finished.
        val privacy = open(nextScreen()!!, PrivacyDetailActivity::class.java)
        login.findViewById<View>(R.id.mForgetPwdBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The forgotten-password button opens the register screen, with RUN_REGISTER_FUN left
        // false.
        assertEquals(com.caltetix.biobridge.fan.RegisterActivity::class.java.name, nextScreen()!!.component!!.className)
        assertFalse(com.caltetix.biobridge.fan.GlobalVarible.RUN_REGISTER_FUN) // reset mode

        login.onBackPressed() // leaves the app: PageManager finishes every screen
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun newerServerVersionShowsTheUpdateDialogAndLaterGoesOn() {
        // A published version the app treats as newer makes the launch show the update dialog.
        server.publish("0.80", "BioBridge3 0.80".toByteArray())
        launch()
        val dialog = waitFor("update dialog") {
            ShadowDialog.getShownDialogs().filterIsInstance<VersionUpdateDialog>().firstOrNull()
                ?.takeIf { it.findViewById<TextView>(R.id.mVersionTitleView).text.isNotEmpty() }
        }
        assertEquals("新版本 0.80", dialog.findViewById<TextView>(R.id.mVersionTitleView).text.toString())
        // "Later" dismisses the update, and start-up continues to the login screen.
        dialog.findViewById<View>(R.id.mLateUpdateView).performClick()
        assertEquals(LoginActivity::class.java.name, waitFor("login screen") { nextScreen() }.component!!.className)
    }

    /** A newer version on the server; the user taps "update" on Wi-Fi with room to store it. */
    private fun update(corruptDownload: Boolean) {
        // With corruptDownload, the served bytes lose their last character. They then differ from
        // the bytes published, so the downloaded file fails the check against the server's MD5.
        server.publish("0.80", "BioBridge3 0.80 apk".toByteArray())
        if (corruptDownload) server.apk = "BioBridge3 0.80 ap".toByteArray()
        // Marks the active network as Wi-Fi through the shadow ConnectivityManager.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        // the Download folder lies in external storage, as FileProvider's external-path expects
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        // Registers free blocks on the data directory so there is room to store the download.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        launch()
        val dialog = waitFor("update dialog") {
            ShadowDialog.getShownDialogs().filterIsInstance<VersionUpdateDialog>().firstOrNull()
                ?.takeIf { it.findViewById<TextView>(R.id.mVersionTitleView).text.isNotEmpty() }
        }
        dialog.findViewById<View>(R.id.mUpdateView).performClick()
    }

    @Test
    fun downloadedApkWithTheServersMd5IsInstalled() {
        update(corruptDownload = false)
        val install = waitFor("install") { nextScreen() }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installed file holds exactly the bytes the server sent.
        val apk = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BioBridge3.apk")
        assertTrue(apk.readBytes().contentEquals(server.apk))
    }

    @Test
    fun downloadedApkWithAnotherMd5IsRefused() {
        update(corruptDownload = true)
        // The checksum mismatch shows this error dialog, and no install screen is started.
        waitFor("error") { dialogTexts().firstOrNull { it == "檔案壞損、無法继续，请重新下载" } }
        assertEquals(null, nextScreen())
    }
}
