/*
 * Runs the follow feature end to end under Robolectric and checks both the screens and what the
 * server recorded. openList reaches the follow list from the main screen, and the add screen is
 * reached from it. On the add screen, sendCode must come before commit, because the code the test
 * types is read from server.sms only after the send request. listed reads the adapter's items,
 * while row reads laid-out child views, so row idles the main looper first. Waits mix main-looper
 * idling with real-time polling, because replies arrive outside the test's direct control.
 */
package com.caltetix.biobridge

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.caltetix.biobridge.fan.datas.FollowEntity
import com.caltetix.biobridge.fan.follow.AddFollowActivity
import com.caltetix.biobridge.fan.follow.MyFollowListActivity
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BiobridgeServer
import server.PartnerPaths
import java.time.Duration

/** 我的关注 from the main screen: follow an account with the SMS code, view its data, stop following. */
@RunWith(RobolectricTestRunner::class)
class FollowJobsTest : AppRunTest() {

    private fun openList(): MyFollowListActivity = enter(startToMain(), R.id.mMainFollowTab, MyFollowListActivity::class.java)

    /** The names the list holds. */
    private fun listed(list: MyFollowListActivity): List<String> =
        (list.findViewById<RecyclerView>(R.id.mMyFollowListRecyclerView).adapter as MultiTypeAdapter).items
            .map { (it as FollowEntity).nickname }

    /**
     * Returns the bound child whose name text equals name. first throws NoSuchElementException
     * when no laid-out child shows that name.
     */
    private fun row(list: MyFollowListActivity, name: String): View {
        val rv = list.findViewById<RecyclerView>(R.id.mMyFollowListRecyclerView)
        // Running pending main-looper work lets the RecyclerView lay out its children after an
        // adapter change. Without it, childCount can still be zero.
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.mFollowNameView).text.toString() == name }
    }

    /** Name and mobile typed, 获取验证码 pressed: the captcha passes and the code is sent (the countdown runs). */
    private fun sendCode(add: AddFollowActivity, name: String, mobile: String) {
        add.findViewById<EditText>(R.id.mUserNameAddFollowEditText).setText(name)
        add.findViewById<EditText>(R.id.mMobileAddFollowEditText).setText(mobile)
        add.findViewById<View>(R.id.mGetCodeAddFollowBtn).performClick()
        // Allows 15 s of real time. The button's label only parses as a number once the countdown
        // shows the remaining seconds, so a value in 55..60 shows the code was sent. The initial
        // label gives null from toIntOrNull and keeps the loop going.
        val end = System.currentTimeMillis() + 15_000
        while (add.findViewById<TextView>(R.id.mGetCodeAddFollowBtn).text.toString().toIntOrNull() !in 55..60) {
            check(System.currentTimeMillis() < end) { "no countdown; requests: ${server.requests}" }
            // Advancing the looper clock by 100 ms runs posted UI work and countdown ticks. The
            // short real sleep lets work outside the main looper progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Types the code and submits it. The code must be one server.sms already holds, so sendCode
     * has to run first.
     */
    private fun commit(add: AddFollowActivity, code: String) {
        add.findViewById<EditText>(R.id.mCodeAddFollowTitleText).setText(code)
        add.findViewById<View>(R.id.mAddFollowCommitView).performClick()
    }

    /**
     * Filtered by isShowing so that an earlier, dismissed dialog is not picked. Returns null when
     * no AlertDialog is showing.
     */
    private fun shownAlert(): AlertDialog? =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

    @Test
    fun followAnAccountWithItsSmsCodeViewItsDataAndStopFollowing() {
        server.addAccount("13900000002", "secret2")
        val now = System.currentTimeMillis()
        // The followed account's heart record is a minute older than the user's own 66. So a row
        // showing 77 proves it reads the followed account's data, not the user's.
        server.records += BiobridgeServer.Record(MOBILE, now, mapOf("heart" to listOf("66")))
        server.records += BiobridgeServer.Record("13900000002", now - 60_000, mapOf("heart" to listOf("77")))
        val list = openList()
        // Waits for the list request before asserting emptiness; otherwise the empty check could
        // pass before any load.
        waitFor("the list") { server.requests.takeIf { "POST api/follow/list" in it } }
        assertEquals(emptyList<String>(), listed(list))

        list.findViewById<View>(R.id.mAddFollowView).performClick()
        val add = openNext(AddFollowActivity::class.java)
        sendCode(add, "妈妈", "13900000002")
        commit(add, server.sms.code("13900000002", 3)!!)
        // The add screen finishing marks success, and only then is the toast checked.
        waitFor("the add screen to close") { add.isFinishing.takeIf { it } }
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast())
        // AddFollowEvent reloads the list
        assertEquals(listOf("妈妈"), waitFor("the new row") { listed(list).takeIf { it.isNotEmpty() } })

        // 77 is the value seeded for the followed account above. The request name checks which
        // endpoint the row used to fetch it.
        rowShowsData(row(list, "妈妈"), "妈妈", 77, "GET api/follow/getRecentHealthData")

        row(list, "妈妈").findViewById<View>(R.id.mFollowDeleteView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The delete tap only opens a confirm dialog naming the account. Nothing is removed until
        // its positive button is pressed.
        val confirm = shownAlert()!!
        assertTrue(texts(confirm.window!!.decorView).contains("确定要停止关注妈妈吗？"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the row to go") { listed(list).takeIf { it.isEmpty() } }
        assertTrue(server.requests.contains("GET api/follow/delete"))
        // Checks the server's follow store is emptied too, not just the list. single() throws
        // unless exactly one PartnerPaths exists.
        assertTrue(server.paths.filterIsInstance<PartnerPaths>().single().follows.isEmpty())
    }

    @Test
    fun followRefusesNoMobileAnUnknownMobileAndAWrongCodeWithTheServersMessage() {
        server.addAccount("13900000002", "secret2")
        val list = openList()
        waitFor("the list") { server.requests.takeIf { "POST api/follow/list" in it } }
        list.findViewById<View>(R.id.mAddFollowView).performClick()
        val add = openNext(AddFollowActivity::class.java)

        // Counting requests before the tap proves an empty mobile is refused on the device,
        // without any request.
        val sent = server.requests.size
        add.findViewById<View>(R.id.mGetCodeAddFollowBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast())
        assertEquals(sent, server.requests.size)

        // An unregistered mobile still gets a code; the refusal only comes at commit.
        sendCode(add, "路人", "13900000009")
        commit(add, server.sms.code("13900000009", 3)!!)
        waitFor("the unknown mobile refused") { dialogTexts().firstOrNull { it == "该手机号尚未注册" } }
        shownAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // A registered mobile now, but with the code sent to the other mobile, so the server
        // refuses the code rather than the mobile.
        add.findViewById<EditText>(R.id.mMobileAddFollowEditText).setText("13900000002")
        commit(add, server.sms.code("13900000009", 3)!!) // the code sent to the other mobile
        waitFor("the wrong code refused") { dialogTexts().firstOrNull { it == "验证码有误" } }
        // The screen stays open and no follow is stored.
        assertFalse(add.isFinishing)
        assertTrue(server.paths.filterIsInstance<PartnerPaths>().single().follows.isEmpty())
    }
}
