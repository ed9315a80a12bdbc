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
import com.caltetix.biobridge.fan.HealthDataV2Activity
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

    private val partners get() = server.paths.filterIsInstance<PartnerPaths>().single()

    private fun openList(): PartnerListActivity = enter(startToMain(), R.id.mMainPartnerTab, PartnerListActivity::class.java)

    private fun RecyclerView.laidOut(): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    /** The names the list shows, and its footer's text when shown. */
    private fun shown(list: PartnerListActivity): List<String> {
        val rv = list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView).laidOut()
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .mapNotNull { row -> (row.findViewById<TextView>(R.id.mPartnerNameView) ?: row.findViewById(R.id.mLoadMoreTextView))
                ?.takeIf { it.visibility == View.VISIBLE }?.text?.toString() }
    }

    /** What the list holds: the partners' names and its footer state. */
    private fun listed(list: PartnerListActivity): List<String> =
        (list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView).adapter as MultiTypeAdapter).items
            .map { (it as? PartnerEntity)?.nickname ?: it.toString() }

    private fun waitListed(list: PartnerListActivity, what: String, done: (List<String>) -> Boolean): List<String> =
        waitFor(what) { listed(list).takeIf(done) }

    /** The row showing [name], scrolled into view. */
    private fun row(list: PartnerListActivity, name: String): View {
        val rv = list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView)
        rv.scrollToPosition(listed(list).indexOf(name))
        rv.laidOut()
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.mPartnerNameView)?.text?.toString() == name }
    }

    /** A finger drawn slowly over [view] by (dx, dy) pixels. */
    private fun drag(view: View, dx: Float, dy: Float, x: Float = 300f, y: Float = 100f) {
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
        drag(dialog.findViewById(R.id.mDialogRulerView), -ticks * 8 * app.resources.displayMetrics.density, 0f)
        dialog.findViewById<View>(R.id.mRulerDialogConfirmView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<TextView>(field).text.toString()
    }

    /** Opens the picker from [layout] and confirms what it shows; returns the field's text. */
    private fun confirmPicker(activity: Activity, layout: Int, field: Int): String {
        activity.findViewById<View>(layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = allViews(ShadowDialog.getLatestDialog().window!!.decorView).first { (it as? TextView)?.text == "确定" }
        confirm.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<TextView>(field).text.toString()
    }

    private fun allViews(v: View): List<View> =
        listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    @Test
    fun partnerListPagesOfEightLoadsMoreRefreshesAndSearchesByNameOrMobile() {
        for (k in 1..10) partners.addPartner(MOBILE, "伙伴$k", "1390000000$k".takeLast(11))
        partners.addPartner("13811111111", "别人的伙伴")
        val list = openList()
        val page1 = (10 downTo 3).map { "伙伴$it" }
        assertEquals(page1 + "load_more", waitListed(list, "page 1") { it.size > 1 })
        assertEquals(listOf("伙伴10", "伙伴9"), shown(list).take(2))

        // scrolled to its end, the list asks for page 2, the last
        list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView).scrollBy(0, 2000)
        assertEquals(page1 + "伙伴2" + "伙伴1" + "no_more", waitListed(list, "page 2") { "伙伴1" in it })
        list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView).scrollBy(0, 2000)
        assertEquals(listOf("伙伴1", "没有更多了"), shown(list).takeLast(2))
        assertEquals(2, server.requests.count { it == "POST api/partner/list" })

        // pull to refresh: page 1 again, with a partner added meanwhile
        partners.addPartner(MOBILE, "伙伴11", "13900000011")
        list.findViewById<RecyclerView>(R.id.mPartnerListRecyclerView).apply { scrollToPosition(0) }.laidOut()
        val refresh = list.findViewById<SwipeRefreshLayout>(R.id.mPartnerListRefreshLayout)
        drag(refresh, 0f, 600f, y = 10f)
        assertTrue(refresh.isRefreshing)
        // the spinner tells of the pull when its animation ends as the screen draws, which Robolectric
        // doesn't do: end it as the drawing would
        val spinner = (0 until refresh.childCount).map { refresh.getChildAt(it) }.single { it is android.widget.ImageView }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        assertEquals(listOf("伙伴11") + (10 downTo 4).map { "伙伴$it" } + "load_more",
            waitListed(list, "refreshed list") { it.firstOrNull() == "伙伴11" })

        // the search keeps the rows whose name or mobile holds the text
        val search = list.findViewById<EditText>(R.id.searchPartner)
        search.setText("伙伴1")
        assertEquals(listOf("伙伴11", "伙伴10", "正在加载更多…"), shown(list))
        search.setText("0000009")
        assertEquals(listOf("伙伴9", "正在加载更多…"), shown(list))
        search.setText("")
        assertEquals(listOf("伙伴11", "伙伴10"), shown(list).take(2))
    }
}
