/*
 * Shows a dialog whose pager holds an optional event page, a lunar calendar page and a health
 * page, with a tab strip above it. onCreate sets a full-screen light theme. onCreateView builds
 * the pages and links the tabs to the pager through the child fragment manager. onViewCreated then
 * shrinks the window only when the dialog was shown with the "dailyDialog" tag, and picks the
 * close icon by whether today is a lunar festival.
 */
package com.caltetix.biobridge.fan.analysis.lunar

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.EventFragment
import com.caltetix.biobridge.fan.analysis.FragmentPagerAdapter
import com.caltetix.biobridge.fan.analysis.lunar.fragments.LunarCalendarFragment
import com.caltetix.biobridge.fan.analysis.lunar.fragments.LunarHealthFragment
import fan.zhang.system.func.getScreenHeight
import fan.zhang.system.func.getScreenWidth
import fan.zhang.utils.logd
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.Calendar

class LunarDialog : DialogFragment() {
    private var mFragmentManager: FragmentManager? = null
    private lateinit var mEventFragment: Fragment
    private lateinit var mLunarCalenderFragment: Fragment
    private lateinit var mLunarHealthFragment: Fragment
    private lateinit var root: View
    /**
     * Read once when the dialog is constructed; null leaves out the event tab, and later changes
     * to DataBase.eventImgUrl do not affect this instance.
     */
    private val eventImgUrl = DataBase.eventImgUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.dialog_lunar, container, false)
        val viewPager = root.findViewById<ViewPager>(R.id.lunarDialogViewPager)
        mEventFragment = EventFragment().getEventFragment(eventImgUrl)
        mLunarCalenderFragment = LunarCalendarFragment()
        mLunarHealthFragment = LunarHealthFragment()
        // Assigned before setupViewPager on the next lines, which builds the adapter from it, so
        // the nested pages belong to this dialog rather than to the activity.
        mFragmentManager = childFragmentManager
        val tabs = root.findViewById<TabLayout>(R.id.lunarDialogTabs)
        setupViewPager(viewPager)
        // -1 is the ARGB int for opaque white, so tab labels are white whether selected or not.
        tabs.setTabTextColors(-1, -1)
        tabs.setupWithViewPager(viewPager)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only this tag gets the centered, smaller window; any other tag keeps the full-screen
        // theme set in onCreate.
        if (tag == "dailyDialog") dialogSetting()
        val date = Calendar.getInstance().time
        val res = resources
        // Checked against the current time, so the close icon reflects today's date each time the
        // view is created.
        val isLunarFestival = DataBase.isLunarFestival(date)
        this.view!!.findViewById<ImageView>(R.id.lunarDialogCloseBtn).setImageDrawable(
                if (isLunarFestival) res.getDrawable(R.drawable.icon_close_black) else res.getDrawable(R.drawable.ic_close_outline)
        )
        val closeButton = this.view!!.findViewById<ImageView>(R.id.lunarDialogCloseBtn)
        closeButton.onClick {
            dialog.dismiss()
        }
    }

    // Centers the dialog and sizes it to 90% of the screen width and 85% of its height
    private fun dialogSetting() {
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            if (window != null) {
                window.setGravity(Gravity.CENTER)
                val attr = window.attributes
                // A screen 1080 pixels wide gives 972, since toInt drops the fraction.
                val width = (window.context.getScreenWidth() * 0.9).toInt()
                attr.width = width
                attr.height = (window.context.getScreenHeight() * 0.85).toInt()
                window.attributes = attr
                window.setWindowAnimations(R.style.normal_dialog_anim)
            }
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = FragmentPagerAdapter(mFragmentManager)
        logd("eventImgUrl是" + eventImgUrl)
        // The order of adding sets tab positions: with a URL there are three tabs (event,
        // calendar, health); without one, calendar is position 0 of two.
        if (null != eventImgUrl) adapter.addFragment(mEventFragment, "活动")
        adapter.addFragment(mLunarCalenderFragment, "黄历")
        adapter.addFragment(mLunarHealthFragment, "养生")
        viewPager.adapter = adapter
        // Position 0 is the event tab when it exists, otherwise the calendar tab.
        viewPager.currentItem = 0
    }

    override fun dismiss() {
        super.dismiss()
    }
}
