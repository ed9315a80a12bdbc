/*
 * Shows a sport-analysis screen with a swipeable pager of three fragments (daily, this month's
 * trend, last month's trend) under custom tabs. Above the pager is a header with a sport index,
 * its report date and the user's mobile number. initView creates the fragments, hands them to a
 * FragmentPagerAdapter, links the TabLayout and then fills the header from HplusSDK.realStepData.
 * With no step data, the index shows 0 and the date falls back to today.
 */
package com.caltetix.biobridge.fan.analysis.sport

import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.widget.TextView

import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.analysis.FragmentPagerAdapter
import com.caltetix.biobridge.fan.analysis.sport.fragments.SportDailyFragment
import com.caltetix.biobridge.fan.analysis.sport.fragments.SportTrendFragment
import com.caltetix.biobridge.fan.analysis.sport.fragments.SportTrendLastMonthFragment
import com.caltetix.biobridge.fan.customview.ColorFilterImageView
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.views.HealthDataV2IndexProgressView

import fan.zhang.utils.logd

import org.jetbrains.anko.sdk27.coroutines.onClick

import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

class SportDataAnalysisActivity : BaseActivity() {
    override val layoutId: Int
            = R.layout.activity_sport_data_analysis
    override fun isTransStatusBarTheme(): Boolean = true

    /**
     * Assigned from supportFragmentManager in initView before the adapter is built.
     */
    private var mFragmentManager: FragmentManager? = null
    /**
     * These lateinit fragments must be assigned in initView before setupViewPager reads them, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mDailyFragment: SportDailyFragment
    private lateinit var mMonthFragment: SportTrendFragment
    private lateinit var mLastMonthFragment: SportTrendLastMonthFragment


    override fun initData() {

    }

    /**
     * 设置运动指数
     */
    private fun setSportIndex() {
        logd("SportDataAnalysis裡HplusSDK.realStepData是" + HplusSDK.realStepData)
        val curYear = Calendar.getInstance().get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so March yields 2 and is shown as 3 through the +1 below.
        val curMonth = Calendar.getInstance().get(Calendar.MONTH)
        val curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val realStepData = HplusSDK.realStepData
        // With no real-time step data, the progress is 0 and the date shown is the device's
        // current date.
        if (realStepData == null) {
            findViewById<HealthDataV2IndexProgressView>(R.id.mSportDataIndexTextView).setProgress(
                0.0
            )
            findViewById<TextView>(R.id.mReportDateSportDataTextView).text =
                "${curYear}.${curMonth + 1}.${curDay}"
        } else {
            val sportIndex = realStepData.eIndex
            val year = realStepData.date.get(Calendar.YEAR)
            val month = realStepData.date.get(Calendar.MONTH)
            val day = realStepData.date.get(Calendar.DAY_OF_MONTH)
            val nf = NumberFormat.getNumberInstance(Locale.US)
            nf.setMaximumFractionDigits(2)
            nf.setGroupingUsed(false)
            // The value is rounded to at most two decimals, e.g. an eIndex of 3.14159 becomes
            // "3.14" and then 3.14.
            val tempSportIndex = nf.format(sportIndex)
            // 注意：使用 字符串 转 Double
            val tempSport_index: Double = tempSportIndex.toDouble()
            findViewById<HealthDataV2IndexProgressView>(R.id.mSportDataIndexTextView).setProgress(
                tempSport_index
            )
            findViewById<TextView>(R.id.mReportDateSportDataTextView).text = "${year}.${month + 1}.${day}"
        }

        // Shows an empty string when there is no user info or no mobile.
        findViewById<TextView>(R.id.mMobileSportDataTextView).text = getUserinfo()?.mobile ?: ""
    }

    private fun setupViewPager(viewPager: ViewPager, tabLayout: TabLayout?) {
        val adapter = FragmentPagerAdapter(mFragmentManager)
        // The order in which pages are added fixes their indices (0 daily, 1 this month, 2 last
        // month), and the tab titles below follow the same order.
        adapter.addFragment(mDailyFragment, null)
        adapter.addFragment(mMonthFragment, null)
        adapter.addFragment(mLastMonthFragment, null)
        viewPager.adapter = adapter
        if (tabLayout != null) {
            setupViewPagerTab(viewPager, tabLayout, adapter)
        }
    }


    private fun setupViewPagerTab(
        viewPager: ViewPager,
        tabLayout: TabLayout,
        adapter: FragmentPagerAdapter
    ) {
        // setupWithViewPager makes one tab per adapter page, so tabCount is 3 and each index
        // matches mTabTitles.
        tabLayout.setupWithViewPager(viewPager)
        val mTabTitles = ArrayList<String>()
        mTabTitles.add("及时分析")
        mTabTitles.add("本月统计")
        mTabTitles.add("上月统计")
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i, mTabTitles))
            }
        }
        // Keeps the pager on the same page as the selected tab.
        viewPager.currentItem = tabLayout.selectedTabPosition
    }

    override fun addListener() {

        // The back image closes the activity.
        findViewById<ColorFilterImageView>(R.id.mSportDataAnalysisBackView).onClick { finish() }

    }

    override fun initView() {
        // Order matters: the fragments are created before setupViewPager uses them, and the header
        // is filled last.
        mFragmentManager = supportFragmentManager
        mDailyFragment = SportDailyFragment()
        mMonthFragment = SportTrendFragment()
        mLastMonthFragment = SportTrendLastMonthFragment()
        val tabLayout = findViewById<TabLayout>(R.id.sportTabs)
        val viewPager = findViewById<ViewPager>(R.id.sportViewPager)
        setupViewPager(viewPager, tabLayout)
        //设置运动指数
        findViewById<HealthDataV2IndexProgressView>(R.id.mSportDataIndexTextView).setInt(4)
        setSportIndex()

    }
}
