/*
 * Runs one screen in two modes, registration or password reset, chosen in initView from
 * GlobalVarible.RUN_REGISTER_FUN. initData builds the API service and fetches the country list,
 * which fills an OptionPicker; picking an entry sets mSelectedCountry and shows its dialing code.
 * Both the send-code button and the submit button need a selected country and a mobile number.
 * Submit runs onRegisterClick's checks, then postRegister either forwards the form to
 * WriteDetailInformationActivity or calls resetPwd. Request 100's result either plays a success
 * animation that leads to the main screen or returns to login, and every subscription is handed to
 * addDisposable.
 */
package com.caltetix.biobridge.fan

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.qqtheme.framework.picker.OptionPicker

import com.caltetix.biobridge.ApiService
import com.caltetix.biobridge.CVFaceRecognizeActivity
import com.caltetix.biobridge.R
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.CustomSubscribeProgressDialog
import com.caltetix.biobridge.CustomSubscribeConsumer
import com.caltetix.biobridge.fan.customview.TableInputView
import com.caltetix.biobridge.fan.datas.CountryData
import com.caltetix.biobridge.fan.datas.RegisterData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.isEmpty
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.showCustomAlert
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.startActivity
import com.caltetix.biobridge.startMainActivity
import com.caltetix.biobridge.views.BadNetworkToast
import com.caltetix.biobridge.zhange
import com.caltetix.biobridge.zhangi

import fan.zhang.utils.logd

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.sdk27.coroutines.onClick

import java.net.UnknownHostException

/**
 * getCountdownTimerView, initData, initView, addListener and layoutId override members declared
 * higher in the GT3SendCodeActivity chain, which also supplies sendGT3Sms and addDisposable; the
 * order those hooks run in is set there.
 */
class RegisterActivity : GT3SendCodeActivity() {

    /**
     * Assigned in initData just before requestCountries first uses it, so any use before initData
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mApiService: ApiService

    /**
     * Defaults to true and is overwritten in initView; it picks the titles, the SMS type sent with
     * sendGT3Sms (1 or 2) and the branch taken in postRegister.
     */
    private var mIsRegister: Boolean = true

    /**
     * Set before the countries request subscribes and cleared in its error or completion handler,
     * so repeated taps on the country field start at most one request at a time.
     */
    private var mOnRequestCountries: Boolean = false
    /**
     * Stays null until a successful country response; showCountryPicker treats null as a reason to
     * fetch again.
     */
    private var mPicker: OptionPicker? = null
    private var mSelectedCountry: CountryData? = null
    /**
     * Assigned only in the success handler; the picker listener reads it, and the picker is
     * created only after this assignment.
     */
    private lateinit var mCountries: List<CountryData>
    /**
     * Parallel to mCountries: slot i holds mCountries[i].chineseName, so the index the picker
     * returns maps straight back to the country.
     */
    private var mCountryNames: Array<String?>? = null

    /**
     * The countdown is shown on the send-code button itself.
     */
    override fun getCountdownTimerView(): TextView {
        return findViewById<Button>(R.id.mSendMsgView)
    }

    override fun initData() {
        super.initData()
        mApiService = newApiService(false, BiobridgeSystem.getNowUrl())
        requestCountries()
    }

    override fun initView() {
        mIsRegister = GlobalVarible.RUN_REGISTER_FUN
        if (mIsRegister) {
            findViewById<TextView>(R.id.registerTitleView).text = "生命密码贵宾注册"
            findViewById<Button>(R.id.mRegisterView).text = "注册"
        } else if (!mIsRegister) {
            findViewById<TextView>(R.id.registerTitleView).text = "找回密码"
            findViewById<Button>(R.id.mRegisterView).text = "提交"
        }
    }

    /**
     * Scans the password once for at least one letter and one digit; Character.isLetter accepts
     * any Unicode letter, not only Latin ones.
     */
    private fun onRegisterClick() {
        var isContainLetter = false
        var isContainNumber = false
        findViewById<EditText>(R.id.mPwdEditText).text.forEachIndexed { _, char ->
            if (Character.isLetter(char)) {
                isContainLetter = true
            }// 读取Letter
            if (Character.isDigit(char)) {// 读取Number
                isContainNumber = true
            }
        }
        // The first failing check picks the toast text; only when all pass does the final branch
        // call postRegister and return before the toast.
        val promptText =
            if (mSelectedCountry == null) "请选择您所在的地区"
            else if (findViewById<EditText>(R.id.mMobileEditText).text.isEmpty()) "请输入手机号"
            else if (findViewById<EditText>(R.id.mVerifyCodeEditText).text.isEmpty()) "请输入动态验证码"
            else if (findViewById<EditText>(R.id.mPwdEditText).text.isEmpty()) "请输入密码"
            else if (findViewById<EditText>(R.id.mConfirmPwdEditText).text.isEmpty()) "请再次输入密码"
            else if (findViewById<EditText>(R.id.mPwdEditText).text.lastIndex < 5) "密码至少为6位"
            else if (!isContainLetter || !isContainNumber) "至少包括一位英文字母和数字"
            else if (
            findViewById<EditText>(R.id.mPwdEditText).text.toString() !=
            findViewById<EditText>(R.id.mConfirmPwdEditText).text.toString()
            ) "两次输入的密码不一致"
            else {
                postRegister()
                return
            }
        Toast.makeText(this, promptText, Toast.LENGTH_SHORT).show()
    }

    private fun postRegister() {

        // In register mode no request is sent from this screen. The entered data, including the
        // plain password and SMS code, is handed to WriteDetailInformationActivity, whose result
        // (request 100) comes back to onActivityResult.
        if (mIsRegister) {
            val intent = Intent()
            val bundle = Bundle()
            // The !! relies on onRegisterClick having rejected a null mSelectedCountry before
            // postRegister runs.
            bundle.putInt("countryId", mSelectedCountry!!.id)
            bundle.putString("chineseName", mSelectedCountry!!.chineseName)
            bundle.putString("mobile", findViewById<EditText>(R.id.mMobileEditText).text.toString())
            bundle.putString("password", findViewById<EditText>(R.id.mPwdEditText).text.toString())
            bundle.putString("smsCode", findViewById<EditText>(R.id.mVerifyCodeEditText).text.toString())
            intent.putExtras(bundle)
            logd("bundle.chineseName${mSelectedCountry!!.chineseName}")
            logd("bundle.id${mSelectedCountry!!.id}")
            intent.setClass(this, WriteDetailInformationActivity::class.java)
            // Request code 100 is the one onActivityResult handles.
            startActivityForResult(intent, 100)
        } else if (!mIsRegister) {
            // The dialog reference starts empty and is passed to CustomSubscribeProgressDialog
            // together with the prompt text. The error and completion handlers below dismiss it
            // only if it was set.
            val dialog = Ref.ObjectRef<ProgressDialog>()
            dialog.element = null
            // Callbacks are observed on the main thread so the handlers can touch views and show
            // toasts, while the request itself is subscribed on the io scheduler.
            val disposable = mApiService.resetPwd(
                mSelectedCountry!!.id,
                findViewById<EditText>(R.id.mMobileEditText).text.toString(),
                findViewById<EditText>(R.id.mPwdEditText).text.toString(),
                smsCode = findViewById<EditText>(R.id.mVerifyCodeEditText).text.toString()
            ).doOnSubscribe(CustomSubscribeProgressDialog("正在提交资料", this@RegisterActivity, dialog)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers
                .io()).subscribe(CustomSubscribeConsumer(object : BaseConsumer<ResponseData<RegisterData>>() {
                // Shows the message delivered with the error code; the code itself is not used.
                public override fun onError(code: Int, msg: String) {
                    this@RegisterActivity.showErrorAlert(msg)
                }

                // The success flag is not checked here: the response message is shown and the
                // screen moves to LoginActivity and finishes.
                public override fun onSuccess(responseData: ResponseData<RegisterData>, success: Boolean) {
                    Toast.makeText(this@RegisterActivity, responseData.msg, Toast.LENGTH_SHORT).show()
                    this@RegisterActivity.startActivity(LoginActivity::class.java)
                    this@RegisterActivity.finish()
                }

            }), Consumer<Throwable> { throwable ->
                try {
                    // Reports and logs the failure, adds a network toast for UnknownHostException,
                    // then dismisses the dialog; the try block keeps a failure inside this handler
                    // from propagating and only logs it.
                    postException(throwable)
                    zhange("请求发生异常${throwable.javaClass}：${throwable.message}")
                    if (throwable is UnknownHostException) {
                        BadNetworkToast.show("网络连接不可用")
                    }
                    dialog.element?.dismiss()
                } catch (e: Exception) {
                    zhange(e.message)
                }
            }, Action {
                try {
                    dialog.element?.dismiss()
                } catch (e: Exception) {
                    zhange(e.message)
                }
            })
            // Registers the subscription with the base class so it can be disposed with the
            // screen.
            addDisposable(disposable)
            // Widening to Any lets the type check compile; it matches only if this activity's
            // class hierarchy includes CVFaceRecognizeActivity.
            val activity: Any = this
            if (activity is CVFaceRecognizeActivity) {
                activity.addDisposable(disposable)
            }
        }
    }


    /**
     * Returns at once while a request is in flight, so calls from showCountryPicker during loading
     * do nothing.
     */
    private fun requestCountries() {
        if (mOnRequestCountries) return

        findViewById<TableInputView>(R.id.mCountryValueView).hint = "获取中"

        mOnRequestCountries = true
        val dialog = Ref.ObjectRef<ProgressDialog>()
        dialog.element = null
        val disposable = mApiService.counties().doOnSubscribe(CustomSubscribeProgressDialog("", this@RegisterActivity, dialog)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers
            .io()).subscribe(CustomSubscribeConsumer(object :
            BaseConsumer<ResponseData<List<CountryData>>>() {
            // Marks the field as failed; the in-flight flag is cleared only in the throwable and
            // completion handlers below.
            override fun onError(code: Int, msg: String) {
                findViewById<TableInputView>(R.id.mCountryValueView).hint = "获取失败"
                this@RegisterActivity.showErrorAlert(msg)
            }

            override fun onSuccess(responseData: ResponseData<List<CountryData>>, success: Boolean) {
                // When success is false or data is null, no picker is built and the hint keeps its
                // loading text; the next tap on the country field then requests again.
                if (success) {
                    responseData.data?.run {
                        mCountries = this
                        // For a three-country response the array has size 3, and picking index 1
                        // later selects mCountries[1].
                        mCountryNames = arrayOfNulls(mCountries.size)
                        mCountries.forEachIndexed { index, countryData ->
                            mCountryNames!![index] = countryData.chineseName
                        }
                        mPicker = OptionPicker(this@RegisterActivity, mCountryNames)
                        mPicker?.run {
                            // Sets the width in the picker window's attributes to the display
                            // width in pixels taken from defaultDisplay.
                            val params = window.attributes
                            val p = Point()
                            (this@RegisterActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                                .defaultDisplay.getSize(p)
                            params.width = p.x
                            setTextSize(20)
                            setUseWeight(true)
                            setOnOptionPickListener(object : OptionPicker.OnOptionPickListener() {
                                // The index matches mCountries because mCountryNames was filled in
                                // the same order; the dialing code is shown with a leading plus
                                // sign.
                                override fun onOptionPicked(index: Int, item: String?) {
                                    findViewById<TableInputView>(R.id.mCountryValueView).setText(item.toString())
                                    mSelectedCountry = mCountries[index]
                                    mSelectedCountry?.run {
                                        findViewById<TextView>(R.id.mCountryCodeView).text = "+$code"
                                    }
                                    zhangi(mSelectedCountry)
                                }

                            })
                            setAnimationStyle(R.style.Animation_CustomPopup)
                        }
                        // Switches the hint from the loading text to the selection prompt once the
                        // picker is ready.
                        findViewById<TableInputView>(R.id.mCountryValueView).hint = "请选择"
                    }
                }
            }

        }), Consumer<Throwable> { throwable ->
            try {
                postException(throwable)
                zhange("请求发生异常${throwable.javaClass}：${throwable.message}")
                if (throwable is UnknownHostException) {
                    BadNetworkToast.show("网络连接不可用")
                } else {
                    findViewById<TableInputView>(R.id.mCountryValueView).hint = "获取失败"
                }
                dialog.element?.dismiss()
                mOnRequestCountries = false
            } catch (e: Exception) {
                zhange(e.message)
            }
        }, Action {
            // Clearing the flag on completion lets showCountryPicker fetch again when the response
            // built no picker.
            try {
                dialog.element?.dismiss()
                mOnRequestCountries = false
            } catch (e: Exception) {
                zhange(e.message)
            }
        })
        addDisposable(disposable)
        val activity: Any = this
        if (activity is CVFaceRecognizeActivity) {
            activity.addDisposable(disposable)
        }
    }


    /**
     * With no picker yet, a tap fetches the list instead of showing anything; the user has to tap
     * again after it loads.
     */
    private fun showCountryPicker() {
        if (mPicker == null) {
            requestCountries()
        } else {
            mPicker?.run {
                show()
            }
        }
    }

    override fun addListener() {
        //点击注册
        findViewById<Button>(R.id.mRegisterView).onClick { onRegisterClick() }
        //点击发送按钮
        findViewById<Button>(R.id.mSendMsgView).onClick {

            // Sending a code needs a country and a non-empty mobile number; the SMS type is 1 in
            // register mode and 2 in reset mode.
            if (mSelectedCountry == null) {
                Toast.makeText(this@RegisterActivity, "请选择您所在的地区", Toast.LENGTH_SHORT).show()
            } else if (findViewById<EditText>(R.id.mMobileEditText).text.toString().isEmpty()) {

                Toast.makeText(this@RegisterActivity, "请输入您的手机号", Toast.LENGTH_SHORT).show()
            } else {

                sendGT3Sms(if (mIsRegister) 1 else 2, mSelectedCountry!!.id, findViewById<EditText>
                (R.id.mMobileEditText).text.toString())
            }
        }
        findViewById<TableInputView>(R.id.mCountryValueView).onClick { showCountryPicker() }
    }

    override val layoutId: Int
        get() = R.layout.activity_register

    /**
     * Only request 100, started in postRegister's register branch, is handled; other request codes
     * and result codes do nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            100 -> {
                when (resultCode) {

                    // Hides the form, then fades and scales the success view from 0 to 1 over 2000
                    // ms; the overshoot interpolator briefly pushes the scale past 1 before it
                    // settles. The listener is added after start() but still receives the end
                    // callback, which opens the main screen; Android also calls onAnimationEnd
                    // after a cancel.
                    Activity.RESULT_OK -> {
                        findViewById<RelativeLayout>(R.id.mRegisterInputLayout).visibility = View.GONE
                        findViewById<TextView>(R.id.mRegisterSuccessView).visibility = View.VISIBLE

                        val alpha1FanimatorView = ObjectAnimator.ofFloat(findViewById<TextView>
                        (R.id.mRegisterSuccessView), "alpha", 0f, 1f)
                        val scaleX1View = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.mRegisterSuccessView),
                                "scaleX", 0f,
                                1f)
                        val scaleY1View = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.mRegisterSuccessView),
                                "scaleY", 0f,
                                1f)

                        AnimatorSet().run {
                            playTogether(alpha1FanimatorView, scaleX1View, scaleY1View)
                            setTarget(findViewById<TextView>(R.id.mRegisterSuccessView))
                            duration = 2000
                            interpolator = OvershootInterpolator()
                            start()
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(p0: Animator?) {
                                }

                                override fun onAnimationEnd(p0: Animator?) {
                                    startMainActivity(true)
                                }

                                override fun onAnimationCancel(p0: Animator?) {
                                }

                                override fun onAnimationStart(p0: Animator?) {

                                }

                            })
                        }

                    }
                    // A cancelled detail step sends the user back to the login screen and closes
                    // this one.
                    Activity.RESULT_CANCELED -> {
                        this@RegisterActivity.startActivity(LoginActivity::class.java)
                        this@RegisterActivity.finish()
                    }

                    else -> {
                    }
                }
            }
        }

    }

    /**
     * Back alone does nothing; only when the alert runs the trailing lambda does the screen open
     * login, finish, and then call the default back handling.
     */
    override fun onBackPressed() {
        this@RegisterActivity.showCustomAlert("尚未完成注册，是否取消注册", "返回注册", "取消注册") {
            this@RegisterActivity.startActivity(LoginActivity::class.java)
            this@RegisterActivity.finish()
            super.onBackPressed()
        }

    }
}
