/*
 * Screen for sleep analysis. A header shows the sleep quality index, the report date and the
 * user's mobile number, above three tabbed pages for a single day, this month and last month.
 * initView creates the three fragments and wires them into a pager adapter bound to the TabLayout.
 * It then fills the header from HplusSDK.sleepPieData. The custom tab views come from the
 * adapter's getTabView, indexed in the same order the fragments were added. addListener only hooks
 * the back view up to finish the activity.
 */
package com.caltetix.biobridge.fan.analysis.sleep

import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.widget.TextView

import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.analysis.FragmentPagerAdapter
import com.caltetix.biobridge.fan.analysis.sleep.fragments.DailyFragment
import com.caltetix.biobridge.fan.analysis.sleep.fragments.LastMonthFragment
import com.caltetix.biobridge.fan.analysis.sleep.fragments.MonthFragment
import com.caltetix.biobridge.fan.customview.ColorFilterImageView
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.views.HealthDataV2IndexProgressView
import org.jetbrains.anko.sdk27.coroutines.onClick

import java.text.NumberFormat
import java.util.Calendar

class SleepDataAnalysisActivity : BaseActivity() {


    override val layoutId: Int = R.layout.activity_sleep_data_analysis

    private var mFragmentManager: FragmentManager? = null
    private lateinit var mDailyFragment: DailyFragment
    private lateinit var mMonthFragment: MonthFragment
    private lateinit var mLastMonthFragment: LastMonthFragment
    
    /**
     * The fragments are created before setupViewPager because that method reads the lateinit
     * fields; reversing the order would throw UninitializedPropertyAccessException.
     */
    override fun initView() {
        mFragmentManager = supportFragmentManager
        mDailyFragment = DailyFragment()
        mMonthFragment = MonthFragment()
        mLastMonthFragment = LastMonthFragment()

        val sleepTabs = findViewById<TabLayout>(R.id.sleepTabs)
        val sleepViewPager = findViewById<ViewPager>(R.id.sleepViewPager)
        setupViewPager(sleepViewPager,sleepTabs)

        val sleepIndexProgressView = findViewById<HealthDataV2IndexProgressView>(R.id.mSleepDataIndexTextView)
        sleepIndexProgressView.setInt(3)
        setSleepIndex()
    }

    private fun setSleepIndex() {
        val sleepIndexProgressView = findViewById<HealthDataV2IndexProgressView>(R.id.mSleepDataIndexTextView)
        val reportDateSleepDataTextView = findViewById<TextView>(R.id.mReportDateSleepDataTextView)
        val mobileSleepDataTextView = findViewById<TextView>(R.id.mMobileSleepDataTextView)
        val sleepPieData = HplusSDK.sleepPieData
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
        val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Without SDK sleep data, the index shows 0 and the date falls back to today.
        if(sleepPieData==null){
            sleepIndexProgressView.setProgress(0.toDouble())
            // Calendar.MONTH is zero-based, hence the +1: January is 0 and shows as 1, giving text
            // like year.1.5.
            reportDateSleepDataTextView.text="${currentYear}.${currentMonth + 1}.${currentDay}"
        }else {
            val sqi = sleepPieData.sqi
            val year = sleepPieData.dataDate.get(Calendar.YEAR)
            val month = sleepPieData.dataDate.get(Calendar.MONTH)
            val date = sleepPieData.dataDate.get(Calendar.DAY_OF_MONTH)

            // Rounds sqi to at most two decimals by formatting and parsing back, so 87.456 becomes
            // 87.46. The same default-locale format is used for both steps.
            val instance = NumberFormat.getNumberInstance()
            instance.maximumFractionDigits = 2  //保留两位小数
            val ins = instance.format(sqi)
            val ret = instance.parse(ins).toDouble()

            sleepIndexProgressView.setProgress(ret)
            reportDateSleepDataTextView.text="${year}.${month+1}.${date}"
        }
        // The Elvis fallback shows an empty string when either the user info or its mobile is
        // null.
        mobileSleepDataTextView.text = getUserinfo()?.mobile ?: ""
    }



    private fun setupViewPager(viewPager: ViewPager, tabs: TabLayout?){
        // Fragments are added in page order, which must match the order of the titles list in
        // setupViewPagerTab.
        val viewPagerAdapter = FragmentPagerAdapter(mFragmentManager)
        viewPagerAdapter.addFragment(mDailyFragment, null)
        viewPagerAdapter.addFragment(mMonthFragment, null)
        viewPagerAdapter.addFragment(mLastMonthFragment, null)
        viewPager.adapter = viewPagerAdapter
        //绑定TabLayout的视图
        tabs?.let {
            setupViewPagerTab(viewPager,it,viewPagerAdapter)
        }

    }
    private fun setupViewPagerTab(viewPager: ViewPager,tabLayout: TabLayout,viewPagerAdapter: FragmentPagerAdapter){
        // setupWithViewPager builds the tabs from the adapter, so the custom views must be set
        // after this call.
        tabLayout.setupWithViewPager(viewPager)
        val titles = mutableListOf<String>("单日分析","本月统计","上月统计")
        // The tab count comes from the adapter's pages, three here, matching the three titles.
        for (i in 0..(tabLayout.tabCount-1)){
            tabLayout.getTabAt(i)?.setCustomView(viewPagerAdapter.getTabView(i, titles))
        }
        viewPager.currentItem = tabLayout.selectedTabPosition   //与TabLayout当前选中的tab保持一致
    }



    override fun isTransStatusBarTheme(): Boolean = true

    override fun initData() {
    }

    override fun addListener() {
        val backView = this.findViewById<ColorFilterImageView>(R.id.mSleepDataAnalysisBackView)
        backView.onClick {
            finish()
        }
    }
}
