/*
 * Wires the main screen's tabs: each tab first sets whose data the next screen shows, by clearing
 * the partner, the follow or both, then opens that screen. The partner tab clears only the follow
 * and the follow tab only the partner, leaving the other to be chosen on the opened list. The
 * detection tab goes through BaseMainActivity.checkDetectable, and onGetHealthData shows the index
 * that check finds.
 */
package com.caltetix.biobridge.fan

import android.view.View
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.ble.BleDeviceListActivity
import com.caltetix.biobridge.ble.CameraActivity
import com.caltetix.biobridge.fan.analysis.asynctask.GetDataAsyncTask
import com.caltetix.biobridge.fan.analysis.system.SystemHomePage
import com.caltetix.biobridge.fan.datas.HealthData
import com.caltetix.biobridge.fan.follow.MyFollowListActivity
import com.caltetix.biobridge.fan.shared.getBLEInfoData
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.startActivity
import com.caltetix.biobridge.startFaceComparisonActivity
import com.caltetix.biobridge.startHealthDataV2Activity
import com.caltetix.biobridge.startWebActivity

/**
 * The main screen after login: one tab (customview.MainTabView) for each top-level screen, and
 * the detection button of BaseMainActivity, and the mall page when the band data names one.
 */
class MainV2Activity : BaseMainActivity() {

    override val layoutId: Int
        get() = R.layout.activity_main_v2

    override fun initView() {
        val mobile = getUserinfo()?.mobile
        // Without user info or a mobile number the layout's own title stays.
        if (mobile != null) findViewById<TextView>(R.id.mMainTitleView).text = "主页 $mobile"
    }

    override fun initData() {}

    override fun addListener() {
        onTab(R.id.mMainHealthDataTab) {
            // my own data: neither a partner's nor a followed user's
            PartnerFieldKt.clearPartner()
            clearFollow()
            startHealthDataV2Activity()
        }
        onTab(R.id.mMainPartnerTab) {
            clearFollow()
            startActivity(PartnerListActivity::class.java)
        }
        onTab(R.id.mMainFollowTab) {
            PartnerFieldKt.clearPartner()
            startActivity(MyFollowListActivity::class.java)
        }
        onTab(R.id.mMainCellTab) {
            PartnerFieldKt.clearPartner()
            clearFollow()
            startActivity(CellListActivity::class.java)
        }
        onTab(R.id.mMainAnalysisTab) {
            // my own data: the loader asks the band for it, then opens DataAnalysisHomePageActivity
            PartnerFieldKt.clearPartner()
            clearFollow()
            GetDataAsyncTask(this).execute()
        }
        // The system, band, fingertip and face tabs keep whatever partner or follow is currently
        // set.
        onTab(R.id.mMainSystemTab) { startActivity(SystemHomePage::class.java) }
        onTab(R.id.mMainBleTab) { startActivity(BleDeviceListActivity::class.java) }
        onTab(R.id.mMainFingertipTab) { startActivity(CameraActivity::class.java) }
        onTab(R.id.mMainFaceTab) { startFaceComparisonActivity() }
        onTab(R.id.mMainDetectView) { checkDetectable() }
        // the mall, when the account's band data names one
        val mall = getBLEInfoData()?.menuMall
        // The band info is read only once, in addListener; without a url the tab keeps its layout
        // visibility and gets no listener.
        if (mall?.url != null) {
            findViewById<View>(R.id.mMainMallTab).visibility = View.VISIBLE
            onTab(R.id.mMainMallTab) { startWebActivity(mall.url, "商城", mall.isHeaderToken) }
        }
    }

    override fun onGetHealthData(healthData: HealthData) {
        // For example healthIndex 80 is shown followed by its dateAt in brackets.
        findViewById<TextView>(R.id.mMainHealthIndexView).text = "健康指数 ${healthData.healthIndex}（${healthData.dateAt}）"
    }

    private fun onTab(id: Int, open: () -> Unit) {
        // The action runs on each tap, so the partner and follow fields are cleared when the tab
        // is tapped, not at setup.
        findViewById<View>(id).setOnClickListener { open() }
    }
}
