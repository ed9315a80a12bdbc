/*
 * Exercises the partner list and its add and modify forms under Robolectric, with partners seeded
 * straight into the server's PartnerPaths store. Screens are driven by clicks, synthesised drags
 * and picker or ruler dialogs. Assertions compare both what the UI holds and what the store now
 * contains. listed reads adapter items, where footer items appear by their toString, such as
 * load_more, no_more or gone. shown reads only visible, laid-out rows plus the footer's text.
 * Every gesture or dialog step is followed by idling the main looper so that layout and click
 * handlers settle before views are read.
 */
package com.caltetix.biobridge

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import com.caltetix.biobridge.fan.AddPartnerActivity
import com.caltetix.biobridge.fan.ModifyPartnerActivity
import com.caltetix.biobridge.fan.PartnerField
import com.caltetix.biobridge.fan.PartnerListActivity
import com.caltetix.biobridge.fan.datas.PartnerEntity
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

/** 伙伴 from the main screen: the list (pages, refresh, search), add, modify, a partner's data and face. */
@RunWith(RobolectricTestRunner::class)
class PartnerJobsTest : AppRunTest() {

    /**
     * A getter, so each use reads the server's current store. single() throws unless the server
     * holds exactly one PartnerPaths.
     */
    private val partners get() = server.paths.filterIsInstance<PartnerPaths>().single()

    private fun openList(): PartnerListActivity = enter(startToMain(), R.id.mMainPartnerTab, PartnerListActivity::class.java)

    /**
     * Idles the main looper so pending layout runs before children are read. Returns the same view
     * for chaining.
     */
    private fun RecyclerView.laidOut(): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    /** The names the list shows, and its footer's text when shown. */
    private fun shown(list: PartnerListActivity): List<String> {
        // Keeps only visible children. From each it takes the partner name, or in the footer the
        // load-more text. A child whose matched text view is hidden or absent is dropped by
        // mapNotNull.
        val rv = list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView).laidOut()
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .mapNotNull { row -> (row.findViewById<TextView>(R.id.mPartnerNameView) ?: row.findViewById(R.id.mLoadMoreTextView))
                ?.takeIf { it.visibility == View.VISIBLE }?.text?.toString() }
    }

    /** What the list holds: the partners' names and its footer state. */
    private fun listed(list: PartnerListActivity): List<String> =
        (list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView).adapter as MultiTypeAdapter).items
            .map { (it as? PartnerEntity)?.nickname ?: it.toString() }

    /**
     * takeIf turns a list that done rejects into null, so waitFor only gets the items once they
     * satisfy done.
     */
    private fun waitListed(list: PartnerListActivity, what: String, done: (List<String>) -> Boolean): List<String> =
        waitFor(what) { listed(list).takeIf(done) }

    /** The row showing [name], scrolled into view. */
    private fun row(list: PartnerListActivity, name: String): View {
        val rv = list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView)
        // Scrolls to the adapter index first so the row is bound as a child. A name not in the
        // adapter leaves first without a match, and it throws.
        rv.scrollToPosition(listed(list).indexOf(name))
        rv.laidOut()
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.mPartnerNameView)?.text?.toString() == name }
    }

    /** A finger drawn slowly over [view] by (dx, dy) pixels. */
    private fun drag(view: View, dx: Float, dy: Float, x: Float = 300f, y: Float = 100f) {
        // All events share downTime t. Ten moves 200 ms apart cover the distance in tenths, then
        // UP lands at the end point 1 s after the last move. For example, dx = -176 moves 17.6 px
        // per step.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, at: Long, ex: Float, ey: Float) =
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, ex, ey, 0))
        send(MotionEvent.ACTION_DOWN, 0, x, y)
        for (k in 1..10) send(MotionEvent.ACTION_MOVE, k * 200L, x + dx * k / 10, y + dy * k / 10)
        send(MotionEvent.ACTION_UP, 3000, x + dx, y + dy)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the ruler from [layout], moves it by [ticks] and confirms; returns the field's text. */
    private fun ruler(activity: Activity, layout: Int, ticks: Int, field: Int): String {
        activity.findViewById<View>(layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // Drags left by ticks × 8 dp in pixels. For example, 22 ticks at density 2 is -352 px. The
        // assertions in the tests tie each tick count to the value the field then shows.
        drag(dialog.findViewById(R.id.mDialogRulerView), -ticks * 8 * app.resources.displayMetrics.density, 0f)
        dialog.findViewById<View>(R.id.mRulerDialogConfirmView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<TextView>(field).text.toString()
    }

    /** Opens the picker from [layout] and confirms what it shows; returns the field's text. */
    private fun confirmPicker(activity: Activity, layout: Int, field: Int): String {
        activity.findViewById<View>(layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The confirm button is found by its text across the dialog's whole view tree. first
        // throws if no TextView reads that text.
        val confirm = allViews(ShadowDialog.getLatestDialog().window!!.decorView).first { (it as? TextView)?.text == "确定" }
        confirm.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<TextView>(field).text.toString()
    }

    /**
     * Depth-first and pre-order: each view comes before its descendants.
     */
    private fun allViews(v: View): List<View> =
        listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    @Test
    fun partnerListPagesOfEightLoadsMoreRefreshesAndSearchesByNameOrMobile() {
        // Mobiles for k = 1..9 are 13900000001 to 13900000009. For k = 10, "139000000010" has 12
        // characters, and takeLast(11) gives "39000000010". The partner added for another mobile
        // must never appear in this user's list.
        for (k in 1..10) partners.addPartner(MOBILE, "伙伴$k", "1390000000$k".takeLast(11))
        partners.addPartner("13811111111", "别人的伙伴")
        val list = openList()
        // Pages hold eight partners, newest first, so page 1 runs from 伙伴10 down to 伙伴3, followed
        // by the footer item.
        val page1 = (10 downTo 3).map { "伙伴$it" }
        assertEquals(page1 + "load_more", waitListed(list, "page 1") { it.size > 1 })
        assertEquals(listOf("伙伴10", "伙伴9"), shown(list).take(2))

        // scrolled to its end, the list asks for page 2, the last
        list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView).scrollBy(0, 2000)
        // Scrolling to the footer requests page 2. It holds the last two partners, and the footer
        // turns to no_more.
        assertEquals(page1 + "伙伴2" + "伙伴1" + "no_more", waitListed(list, "page 2") { "伙伴1" in it })
        list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView).scrollBy(0, 2000)
        assertEquals(listOf("伙伴1", "没有更多了"), shown(list).takeLast(2))
        // Exactly two list requests: reaching the no_more footer again asks for no third page.
        assertEquals(2, server.requests.count { it == "POST api/partner/list" })

        // pull to refresh: page 1 again, with a partner added meanwhile
        partners.addPartner(MOBILE, "伙伴11", "13900000011")
        // Back to the top, because SwipeRefreshLayout only starts a pull when its child can't
        // scroll further up.
        list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView).apply { scrollToPosition(0) }.laidOut()
        val refresh = list.findViewById<SwipeRefreshLayout>(R.id.mPartnerListRefreshLayout)
        drag(refresh, 0f, 600f, y = 10f)
        assertTrue(refresh.isRefreshing)
        // the spinner tells of the pull when its animation ends as the screen draws, which Robolectric
        // doesn't do: end it as the drawing would
        val spinner = (0 until refresh.childCount).map { refresh.getChildAt(it) }.single { it is android.widget.ImageView }
        // Reflection is needed because View.onAnimationEnd is protected.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        // 伙伴11 is now newest, so page 1 runs from 伙伴11 to 伙伴4, and 伙伴3 falls to page 2, which
        // hasn't been loaded.
        assertEquals(listOf("伙伴11") + (10 downTo 4).map { "伙伴$it" } + "load_more",
            waitListed(list, "refreshed list") { it.firstOrNull() == "伙伴11" })

        // the search keeps the rows whose name or mobile holds the text
        val search = list.findViewById<EditText>(R.id.searchPartner)
        // Filters only the loaded items. "伙伴1" matches 伙伴11 and 伙伴10, and the footer still reads
        // its loading text.
        search.setText("伙伴1")
        assertEquals(listOf("伙伴11", "伙伴10", "正在加载更多…"), shown(list))
        // "0000009" is only in 伙伴9's mobile, 13900000009. 伙伴10's mobile, 39000000010, lacks it.
        search.setText("0000009")
        assertEquals(listOf("伙伴9", "正在加载更多…"), shown(list))
        // Clearing the text restores the full loaded list.
        search.setText("")
        assertEquals(listOf("伙伴11", "伙伴10"), shown(list).take(2))
    }

    /** Sets the form's text fields and the pickers' values by hand: name, height and weight rulers, sex and birthday confirmed. */
    @Test
    fun addPartnerSendsTheFormAndTheListReloadsWithIt() {
        partners.addPartner(MOBILE, "老王")
        val list = openList()
        waitListed(list, "the list") { "老王" in it }
        list.findViewById<View>(R.id.mAddFriendView).performClick()
        // The intent is kept so the add screen's result can later be handed back to the list.
        val addIntent = waitFor("the add screen") { nextScreen() }
        val add = open(addIntent, AddPartnerActivity::class.java)

        // The padded name is stored as "小李", so the app trims it before sending.
        add.findViewById<EditText>(R.id.mUserNameAddPartnerEditText).setText(" 小李 ")
        // Confirms the sex picker's default unchanged; it is stored as 1.
        assertEquals("男", confirmPicker(add, R.id.mSexAddPartnerLayout, R.id.mSexAddPartnerEditText))
        val birthday = confirmPicker(add, R.id.mBirthdayAddPartnerLayout, R.id.mBirthdayAddPartnerEditText)
        // The picker's default date isn't fixed, so only the format is checked. The server
        // receives the date with dashes.
        assertTrue(birthday, birthday.matches(Regex("\\d{4}/\\d{2}/\\d{2}")))
        assertEquals("172", ruler(add, R.id.mHeightAddPartnerLayout, 22, R.id.mHeightAddPartnerEditText))
        assertEquals("55.5", ruler(add, R.id.mWeightAddPartnerLayout, 55, R.id.mWeightAddPartnerEditText))
        add.findViewById<EditText>(R.id.mMobileAddPartnerEditText).setText("13900000001")
        add.findViewById<View>(R.id.mAddPartnerCommitView).performClick()

        waitFor("the add screen to close") { add.isFinishing.takeIf { it } }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        val kept = partners.partners.last()
        assertEquals(listOf("小李", "13900000001", 1, birthday.replace("/", "-"), 172, 55.5f),
            listOf(kept.nickname, kept.mobile, kept.sex, kept.birthday, kept.height, kept.weight))

        // Robolectric doesn't return activity results by itself. Passing the add screen's result
        // code back is what makes the list reload.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).resultCode, null)
        // With two partners, the footer item is gone, and shown lists only the names.
        assertEquals(listOf("小李", "老王", "gone"), waitListed(list, "the reloaded list") { "小李" in it })
        assertEquals(listOf("小李", "老王"), shown(list))
    }

    @Test
    fun addPartnerFormRefusesEachMissingFieldInTurnAndSendsNothing() {
        val list = openList()
        waitListed(list, "the list") { true }
        list.findViewById<View>(R.id.mAddFriendView).performClick()
        val add = openNext(AddPartnerActivity::class.java)
        // Any request sent during the failed commits would raise this count.
        val sent = server.requests.size
        // Taps commit, runs the resulting UI work and returns the latest toast text.
        fun commit(): String? {
            add.findViewById<View>(R.id.mAddPartnerCommitView).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowToast.getTextOfLatestToast()
        }
        // Each commit reports the first missing field in order: name, sex, height, then weight.
        // The birthday is never demanded before weight.
        assertEquals("请输入姓名或代号", commit())
        add.findViewById<EditText>(R.id.mUserNameAddPartnerEditText).setText("小李")
        assertEquals("请选择性别", commit())
        confirmPicker(add, R.id.mSexAddPartnerLayout, R.id.mSexAddPartnerEditText)
        assertEquals("请选择当前身高", commit())
        // A ruler confirmed after zero ticks still counts as a chosen height.
        ruler(add, R.id.mHeightAddPartnerLayout, 0, R.id.mHeightAddPartnerEditText)
        assertEquals("请选择当前体重", commit())
        assertEquals(sent, server.requests.size)
        assertFalse(add.isFinishing)
        assertTrue(partners.partners.isEmpty())
    }

    @Test
    fun longPressOnARowModifiesThePartnerAndTheListShowsTheChange() {
        // The stored birthday has no zero padding. The form shows it as 1985/3/7 and sends it back
        // unchanged as 1985-3-7.
        val li = partners.addPartner(MOBILE, "小李", "13900000001", sex = 2, birthday = "1985-3-7", height = 160, weight = 50.5f)
        val list = openList()
        waitListed(list, "the list") { "小李" in it }
        row(list, "小李").performLongClick()
        val modify = openNext(ModifyPartnerActivity::class.java)
        fun field(id: Int) = modify.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("小李", "女", "1985/3/7", "160", "50.5", "13900000001"),
            listOf(field(R.id.mUserNameModifyPartnerEditText), field(R.id.mSexModifyPartnerEditText),
                field(R.id.mBirthdayModifyPartnerEditText), field(R.id.mHeightModifyPartnerEditText),
                field(R.id.mWeightModifyPartnerEditText), field(R.id.mMobileModifyPartnerEditText)))

        modify.findViewById<EditText>(R.id.mUserNameModifyPartnerEditText).setText("李小姐")
        // Five ticks from the loaded 160 give 165, so the ruler starts at the field's current
        // value.
        assertEquals("165", ruler(modify, R.id.mHeightModifyPartnerLayout, 5, R.id.mHeightModifyPartnerEditText))
        modify.findViewById<View>(R.id.mModifyPartnerCommitView).performClick()

        waitFor("the modify screen to close") { modify.isFinishing.takeIf { it } }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // li is the object the server keeps, so its fields show what the modify request changed.
        assertEquals(listOf("李小姐", 2, "1985-3-7", 165, 50.5f, "13900000001"),
            listOf(li.nickname, li.sex, li.birthday, li.height, li.weight, li.mobile))
        // action.refreshPartner reloads the list
        assertEquals(listOf("李小姐", "gone"), waitListed(list, "the changed list") { "李小姐" in it })
        // A single partner leaves the footer gone, so only the name is shown.
        assertEquals(listOf("李小姐"), shown(list))
    }

    @Test
    fun aRowShowsThatPartnersDataAndItsFaceButtonGoesToLiveness() {
        val li = partners.addPartner(MOBILE, "小李")
        val now = System.currentTimeMillis()
        server.records += BiobridgeServer.Record(MOBILE, now, mapOf("heart" to listOf("66")))
        // Partner records are keyed "partner:<id>". The record is older than the user's own 66, so
        // a row showing 81 proves it reads the partner's record.
        server.records += BiobridgeServer.Record("partner:${li.id}", now - 60_000, mapOf("heart" to listOf("81")))
        val list = openList()
        waitListed(list, "the list") { "小李" in it }

        // The request name differs from the follow list's data request and checks which endpoint
        // the partner row used.
        rowShowsData(row(list, "小李"), "小李", 81, "GET api/getRecentHealthData2")

        // the face button: liveness, which the Baidu face stand-in refuses (the job ends there)
        row(list, "小李").findViewById<View>(R.id.mPartnerFaceView).performClick()
        // Only the started intent's class is checked; the liveness screen itself is never run.
        assertEquals(FaceLivenessActivity::class.java.name, waitFor("liveness") { nextScreen() }.component!!.className)
        // PartnerField.partnerId holds the tapped partner's id once the face button is used.
        assertEquals(li.id, PartnerField.partnerId)
    }
}
