/*
 * Screen with two buttons: agree starts RegisterActivity through BaseActivity's helper, and
 * disagree finishes this screen.
 */
package com.caltetix.biobridge

import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.RegisterActivity
import kotlinx.android.synthetic.main.activity_privacy_detail.*

/**
 * The privacy terms shown before registering: agreeing goes on to the register screen, declining
 * goes back to the login screen.
 */
class PrivacyDetailActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_privacy_detail

    override fun initView() {
    }

    override fun initData() {
    }

    override fun addListener() {
        // The buttons are Kotlin synthetic views from the layout, so they exist only once layoutId
        // has been inflated.
        mPrivacyAgreeView.setOnClickListener {
            startActivity(RegisterActivity::class.java, true)
        }
        mPrivacyDisagreeView.setOnClickListener {
            // finish drops this screen from the back stack, revealing the one beneath it.
            finish()
        }
    }
}
