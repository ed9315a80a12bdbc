/*
 * Runs a Geetest captcha and, once it is solved, asks the server to send an SMS code, then counts
 * down 60 seconds on a view that the subclass supplies. initData must run before sendGT3Sms or
 * onDestroy, because it creates the lateinit captcha helper. sendGT3Sms disables the view and
 * opens the captcha. The listener stores the first captcha response, then combines it with the
 * dialog result to call sendSms. A successful send starts the Handler countdown, and every failure
 * path re-enables the view.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import android.os.Handler
import android.os.Message
import android.widget.TextView
import android.widget.Toast

import com.caltetix.biobridge.CVFaceRecognizeActivity
import com.caltetix.biobridge.CustomSubscribeProgressDialog
import com.caltetix.biobridge.CustomSubscribeConsumer
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.zhange
import com.caltetix.biobridge.zhangi
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.fan.datas.Api1Data
import com.caltetix.biobridge.fan.datas.DialogResultData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.views.BadNetworkToast
import com.geetest.sdk.Bind.GT3GeetestBindListener
import com.geetest.sdk.Bind.GT3GeetestUtilsBind

import com.google.gson.Gson

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import java.net.UnknownHostException

/**
 * Geetest短信验证通用BaseActivity
 */
abstract class GT3SendCodeActivity: BaseActivity() {
    /**
     * The returned view serves as both the resend button and the countdown label; returning null
     * turns every clickable and text update below into a no-op through the safe calls.
     */
    abstract fun getCountdownTimerView(): TextView?

    private lateinit var mGt3Utils: GT3GeetestUtilsBind
    /**
     * Seconds remaining; set to 60 only after a successful send and reduced by one on each handler
     * tick.
     */
    private var mTimerTime = 0
    /**
     * Each message lowers the count and reschedules itself one second later while it stays
     * positive: from 60 the first tick shows 59, and when the count reaches 0 the view becomes
     * clickable again with the resend label.
     */
    private val mHandler = object: Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            mTimerTime -= 1
            if(mTimerTime > 0){
                getCountdownTimerView()?.text = mTimerTime.toString()
                sendEmptyMessageDelayed(1, 1000)
            } else {
                getCountdownTimerView()?.isClickable = true
                getCountdownTimerView()?.text = "重新发送"
            }
        }
    }

    override fun initData() {
        // Must run before sendGT3Sms and onDestroy, because both use the lateinit mGt3Utils.
        mGt3Utils = GT3GeetestUtilsBind(this)
    }

    override fun onDestroy() {
        // Dropping pending ticks stops the countdown from updating the view after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
        mGt3Utils.cancelUtils()
        super.onDestroy()
    }

    //获取极验验证后发送短信
    fun sendGT3Sms(category: Int, countryId: Int, mobile: String){
        // Blocks a second request while this captcha is open; the close, error and request-failure
        // callbacks each make the view clickable again.
        getCountdownTimerView()?.isClickable = false
        mGt3Utils.setDialogTouch(false)
        mGt3Utils.getGeetest(this,
            BiobridgeSystem.getCaptchaURL(),
            BiobridgeSystem.getValidateURL(),
            null,
            object : GT3GeetestBindListener() {
                override fun gt3SetIsCustom(): Boolean = true

                // Filled by gt3FirstResult and read for its uuid in gt3GetDialogResult, so a
                // missing or null first result leaves it unset and makes that later access throw.
                lateinit var api1Data: Api1Data

                override fun gt3CloseDialog(type: Int) {
                    getCountdownTimerView()?.isClickable = true
                    super.gt3CloseDialog(type)
                }

                override fun gt3DialogOnError(s: String?) {
                    getCountdownTimerView()?.isClickable = true
                    super.gt3DialogOnError(s)
                }

                override fun gt3FirstResult(result: JSONObject?) {
                    result?.let {
                        // The captcha data comes from the "data" field of the response, which Gson
                        // maps onto Api1Data.
                        val dataJson = result.optString("data")
                        api1Data = Gson().fromJson(dataJson, Api1Data::class.java)
                        zhangi("API1返回的数据：$api1Data")
                    }
                    super.gt3FirstResult(result)
                }

                // Parses the dialog's JSON for the challenge, seccode and validate values and
                // sends them with the stored uuid, category, country and mobile number.
                override fun gt3GetDialogResult(success: Boolean, s: String?) {
                    mGt3Utils.gt3Dismiss()
                    val jsonConverter = Gson()
                    val dialogResultData = jsonConverter.fromJson(s, DialogResultData::class.java)
                    val service = newApiService(false)
                    val observable = service.sendSms(
                        category,
                        dialogResultData.geetest_challenge,
                        countryId,
                        mobile,
                        dialogResultData.geetest_seccode,
                        api1Data.uuid,
                        dialogResultData.geetest_validate
                    )

                    val activity: BaseActivity = this@GT3SendCodeActivity
                    // Holds the loading dialog shown on subscribe so the callbacks can dismiss it
                    val dialog = Ref.ObjectRef<ProgressDialog>()
                    dialog.element = null
                    // The progress dialog appears on subscribe; the request runs on the io
                    // scheduler and its callbacks run on the main thread.
                    val disposable = observable.doOnSubscribe(CustomSubscribeProgressDialog("发送中", activity, dialog))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(CustomSubscribeConsumer(object: BaseConsumer<ResponseData<Any>>(){
                            // The server reported a failure, so the user may retry at once.
                            override fun onError(code: Int, msg: String) {
                                getCountdownTimerView()?.isClickable = true
                                showErrorAlert(msg)
                            }

                            override fun onSuccess(t: ResponseData<Any>, dataNotNull: Boolean) {
                                Toast.makeText(this@GT3SendCodeActivity, t.msg, Toast.LENGTH_SHORT).show()
                                // Starts the countdown; the first tick, one second later, shows
                                // 59.
                                mTimerTime = 60
                                getCountdownTimerView()?.text = mTimerTime.toString()
                                mHandler.sendEmptyMessageDelayed(1, 1000)
                            }
                        }), Consumer {
                            // Handles a stream-level failure; the surrounding catch only logs
                            // exceptions thrown while handling it, such as one from dismissing the
                            // dialog.
                            try {
                                postException(it)
                                zhange("请求发生异常${it.javaClass}：${it.message}")
                                // An unknown host gets a toast and re-enables the countdown view;
                                // other failures re-enable it and show an alert.
                                if(it is UnknownHostException){
                                    getCountdownTimerView()?.isClickable = true
                                    BadNetworkToast.show("网络连接不可用")
                                } else {
                                    getCountdownTimerView()?.isClickable = true
                                    showErrorAlert("网络连接不可用")
                                }
                                // The error and completion callbacks are alternative terminal
                                // events, so each one dismisses the dialog held in the shared ref.
                                dialog.element?.dismiss()
                            } catch (e: Exception){
                                zhange(e.message)
                            }
                        }, Action {
                            try {
                                // On completion only the loading dialog needs closing, because the
                                // countdown was already started in onSuccess.
                                dialog.element?.dismiss()
                            } catch (t: Exception){
                                zhange(t.message)
                            }
                        })
                    if (activity is BaseActivity) {
                        // Registers the subscription with the hosting activity through
                        // addDisposable.
                        activity.addDisposable(disposable)
                    }
                    if ((activity as Any) is CVFaceRecognizeActivity) {
                        (activity as Any as CVFaceRecognizeActivity).addDisposable(disposable)
                    }

                    // The base listener receives the dialog result only after the SMS request has
                    // been launched.
                    super.gt3GetDialogResult(success, s)
                }
            })
    }
}
