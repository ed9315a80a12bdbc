/*
 * Checks, without any server, that the application and every activity in the manifest come up. The
 * first test checks the application class and its static context, and that the launcher intent
 * opens the splash screen with its logo view. The second reads the manifest's activity list and
 * builds each activity with the extras intentFor supplies. It collects the failures instead of
 * stopping at the first, so one run reports every broken screen. A stored user is written before
 * any screen, since screens may read it while they are created.
 */
package com.caltetix.biobridge

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ViewGroup
import com.caltetix.biobridge.base.BaseApplication
import com.caltetix.biobridge.fan.SplashActivity
import com.caltetix.biobridge.fan.datas.UserInfoData
import com.caltetix.biobridge.fan.shared.updateUserinfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun applicationAndLauncherScreenStart() {
        // BaseApplication.context must hold this very instance, not a copy or another context.
        assertTrue(app is BaseApplication)
        assertSame(app, BaseApplication.context)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertNotNull(splash.findViewById(R.id.openLogo))
    }

    /** The extras (and stored user) each screen reads when another screen starts it. */
    private fun intentFor(cls: Class<*>): Intent {
        val intent = Intent(app, cls)
        // Only the screens named here get extras. Every other screen starts with a bare intent to
        // its class.
        when (cls.simpleName) {
            "WriteDetailInformationActivity" -> intent.putExtra("countryId", 86)
                .putExtra("chineseName", "中国").putExtra("mobile", "13800000000")
                .putExtra("password", "secret1").putExtra("smsCode", "123456")
            "ModifyPartnerActivity" -> intent.putExtra("name", "Li").putExtra("birthday", "1990-01-01")
                .putExtra("sex", 1).putExtra("height", 170).putExtra("weight", 60f)
                .putExtra("mobile", "13900000000")
            "NewOrganDetailActivity_ScoreChart", "NewOrganDetailActivityExplain" ->
                intent.putExtra("organDetailDataName", "heart").putExtra("organDetailDataExplain", "{}")
        }
        return intent
    }

    @Test
    fun everyActivityOfTheManifestBuildsWithItsLayout() {
        // Written before any screen is built, so that screens reading the stored user during
        // create find a full profile.
        updateUserinfo(UserInfoData(mobile = "13800000000", birthday = "1990-01-01", sex = 1, height = 170, weight = 60f))
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities
        val failures = mutableListOf<String>()
        for (info in activities) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(info.name) as Class<out Activity>
            try {
                // Drives create, start and resume without making the screen visible.
                val controller = Robolectric.buildActivity(cls, intentFor(cls)).create().start().resume()
                val content = controller.get().findViewById<ViewGroup>(android.R.id.content)
                // A screen that finishes itself while creating may leave its content empty. Only
                // an empty screen that is still running counts as a failure.
                if (content.childCount == 0 && !controller.get().isFinishing) failures += "${info.name}: no layout"
                // Each screen is torn down before the next is built, so none stays resumed
                // alongside it.
                controller.pause().stop().destroy()
            } catch (t: Throwable) {
                // Catching Throwable, not only Exception, records errors from layouts and class
                // initialisation too.
                failures += "${info.name}: $t"
            }
        }
        // Comparing against an empty list prints every failure in the assertion message.
        assertEquals(emptyList<String>(), failures)
    }
}
