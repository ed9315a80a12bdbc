/*
 * Hosts two tabs in one container, a user fragment and a system fragment, chosen by tapping one of
 * two header images. initView adds the user fragment and raises its header. The click handlers in
 * addListener then hide one fragment and show or add the other, so each fragment is added once and
 * kept between switches. initData starts a background fetch when a local data check fails.
 * addListener uses the lateinit header views, so initView must run before it.
 */
package com.caltetix.biobridge.fan.analysis.system

import android.app.FragmentManager
import android.os.AsyncTask
import android.widget.ImageView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.analysis.UserSystemCenter
import com.caltetix.biobridge.fan.analysis.asynctask.GetUserSystemDataAsyncTask
import com.caltetix.biobridge.fan.analysis.system.fragments.SystemFragment
import com.caltetix.biobridge.fan.analysis.system.fragments.UserFragment
import com.caltetix.biobridge.fan.customview.ColorFilterImageView
import org.jetbrains.anko.sdk27.coroutines.onClick

class SystemHomePage : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_user_center
    private lateinit var mUserCenterHeadView: ImageView
    private lateinit var mSystemCenterHeadView: ImageView
    private var mUserFragment : UserFragment? = null
    /**
     * Stays null until the first tap on the system header, so the handlers test it before hiding
     * it.
     */
    private var mSystemFragment : SystemFragment? = null
    private lateinit var mFragmentManager : FragmentManager

    override fun addListener() {
        mUserCenterHeadView.onClick {
            mUserCenterHeadView = findViewById(R.id.mUserCenterHeadView)
            mSystemCenterHeadView = findViewById(R.id.mSystemCenterHeadView)
            if(mUserFragment == null) {
                mUserFragment = UserFragment()
            }
            // The higher translationZ draws the chosen header above the other one, marking it as
            // the active tab.
            mUserCenterHeadView.translationZ = 10.0f
            mSystemCenterHeadView.translationZ = 0.0f
            if(!mUserFragment!!.isAdded) {
                fragmentManager.beginTransaction()
                .add(R.id.containerMainainSystem, mUserFragment!!).commit()
            }
            else {
                // The system fragment is hidden only if it exists; before the first system tap
                // there is nothing to hide.
                if(mSystemFragment != null) {
                    fragmentManager.beginTransaction().hide(mSystemFragment!!).show(mUserFragment!!)
                        .commit()
                } else {
                    fragmentManager.beginTransaction().show(mUserFragment!!)
                        .commit()
                }
            }
        }
        mSystemCenterHeadView.onClick {
            supportFragmentManager.executePendingTransactions()
            mUserCenterHeadView = findViewById(R.id.mUserCenterHeadView)
            mSystemCenterHeadView = findViewById(R.id.mSystemCenterHeadView)
            if(mSystemFragment == null) {
                mSystemFragment = SystemFragment()
            }
            mUserCenterHeadView.translationZ = 0.0f
            mSystemCenterHeadView.translationZ = 10.0f
            // On the first system tap the fragment is not yet added, so it is added while the user
            // fragment is hidden. Later taps only swap visibility, which keeps each fragment's
            // state.
            if(!mSystemFragment!!.isAdded) {
                if(mUserFragment != null) {
                    fragmentManager.beginTransaction().hide(mUserFragment!!).add(R.id.containerMainainSystem, mSystemFragment!!)
                        .commit()
                } else {
                    fragmentManager.beginTransaction()
                        .add(R.id.containerMainainSystem, mSystemFragment!!).commit()
                }
            }
            else {
                if(mUserFragment != null) {
                    fragmentManager.beginTransaction().hide(mUserFragment!!).show(mSystemFragment!!)
                        .commit()
                } else {
                    fragmentManager.beginTransaction().show(mSystemFragment!!)
                        .commit()
                }
            }
        }
        findViewById<ColorFilterImageView>(R.id.mUserCenterBackView).onClick {finish()}
    }

    override fun initData() {
        // Running on THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind
        // other AsyncTasks on the default serial executor.
        if(!UserSystemCenter().checkUserSystemInfoData()) {
            GetUserSystemDataAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun initView() {
        mFragmentManager = fragmentManager
        val transaction = mFragmentManager.beginTransaction()
        mUserCenterHeadView = findViewById(R.id.mUserCenterHeadView)
        mSystemCenterHeadView = findViewById(R.id.mSystemCenterHeadView)
        mUserCenterHeadView.translationZ = 10.0f
        mSystemCenterHeadView.translationZ = 0.0f
        // Created and committed here, so the user tab shows when the activity opens and
        // mUserFragment is non-null before any click.
        mUserFragment = UserFragment()
        transaction.add(R.id.containerMainainSystem, mUserFragment!!).commit()
    }

    override fun isTransStatusBarTheme(): Boolean {
        return true
    }
}
