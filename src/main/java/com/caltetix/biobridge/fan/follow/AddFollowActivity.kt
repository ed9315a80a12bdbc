/*
 * Collects a name, a mobile number and an SMS code, then submits them to add a follow. The parent
 * activity takes the layout id, the countdown view and the listener setup from the overrides here,
 * and it provides sendGT3Sms. The user types the mobile number and taps get-code to request an
 * SMS. Commit then sends the three trimmed values. On success it posts an AddFollowEvent and
 * closes the screen. On failure it shows an alert and keeps the screen open.
 */
package com.caltetix.biobridge.fan.follow

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.caltetix.biobridge.R
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.fan.GT3SendCodeActivity
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.events.AddFollowEvent
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.isNullOrEmpty
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.showErrorAlert

import fan.zhang.system.func.postEvent
import fan.zhang.utils.logd

import kotlinx.android.synthetic.main.activity_add_follow.*

import org.jetbrains.anko.sdk27.coroutines.onClick

// 添加关注页面
class AddFollowActivity : GT3SendCodeActivity() {

    override val layoutId: Int = R.layout.activity_add_follow

    /**
     * Left empty because all view wiring happens in addListener.
     */
    override fun initView() {
    }

    /**
     * The get-code button is returned here, so the view that starts the SMS request is also the
     * view handed to the parent as the countdown view.
     */
    override fun getCountdownTimerView(): TextView {
        return mGetCodeAddFollowBtn
    }

    override fun addListener() {

        mAddFollowBackView.onClick {
            onBackPressed()
        }

        // The clear icon is visible only while the field holds text. A null Editable counts as
        // length 0, so the icon is hidden.
        mUserNameAddFollowEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) = Unit

            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                mUserNameAddFollowClearView.visibility = if (length > 0) View.VISIBLE else View.GONE
            }
        })

        // Setting empty text triggers afterTextChanged with length 0, which hides this icon again.
        mUserNameAddFollowClearView.onClick { mUserNameAddFollowEditText.setText("") }

        // Uses the same show and hide rule for the mobile field's clear icon.
        mMobileAddFollowEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) = Unit

            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                mMobileAddFollowClearView.visibility = if (length > 0) View.VISIBLE else View.GONE
            }
        })

        mMobileAddFollowClearView.onClick { mMobileAddFollowEditText.setText("") }

        // A blank or whitespace-only number shows a toast and returns before any SMS request is
        // made.
        mGetCodeAddFollowBtn.onClick {
            val mobile = mMobileAddFollowEditText.text.toString().trim()
            if (mobile.isNullOrEmpty()) {
                Toast.makeText(this@AddFollowActivity, "请输入您的手机号", Toast.LENGTH_SHORT).show()
                return@onClick
            }
            sendGT3Sms(category = 3, countryId = 1, mobile = mobile)
        }

        mAddFollowCommitView.onClick {
            val useName = mUserNameAddFollowEditText.text.toString().trim()
            val mobile = mMobileAddFollowEditText.text.toString().trim()
            val code = mCodeAddFollowTitleText.text.toString().trim()
            // The time is taken before the call so the success log can report the round trip. For
            // example, 1500 ms is logged as 1.5s.
            val requestTime = System.currentTimeMillis()

            newApiService().addFollow(mobile, useName, code)
                .customSubscribe(this@AddFollowActivity, "正在添加关注", object : BaseConsumer<ResponseData<Any>>() {
                    override fun onSuccess(responseData: ResponseData<Any>, dataNotNull: Boolean) {
                        val responseTime = System.currentTimeMillis()
                        logd("添加关注用戶信息成功耗時${(responseTime - requestTime).toFloat() / 1000}s")
                        Toast.makeText(this@AddFollowActivity, responseData.msg, Toast.LENGTH_SHORT)
                            .show()
                        // The event is posted before finish() so that its subscribers learn of the
                        // new follow before this screen closes.
                        postEvent(AddFollowEvent())
                        finish()
                    }

                    // The screen stays open with its inputs intact, and the server's message is
                    // shown in an alert.
                    override fun onError(code: Int, msg: String) {
                        this@AddFollowActivity.showErrorAlert(msg)
                    }
                })
        }

    }
}
