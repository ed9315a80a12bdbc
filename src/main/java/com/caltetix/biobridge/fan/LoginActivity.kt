/*
 * Signs a user in against the current server and opens the main screen, and also routes to the
 * register and forgot-password flows. Button listeners call login, which checks the two text
 * fields, sends the request and, on success, stores the returned account data before leaving. The
 * register and forgot-password buttons set the shared flag GlobalVarible.RUN_REGISTER_FUN to true
 * and false respectively, recording which flow was chosen. Pressing back asks PageManager to
 * finish all activities instead of returning to a previous screen.
 */
package com.caltetix.biobridge.fan

import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast
import com.caltetix.biobridge.PrivacyDetailActivity
import com.caltetix.biobridge.R
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.startActivity
import com.caltetix.biobridge.startMainActivity
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.ble.BlueManager
import com.caltetix.biobridge.fan.datas.RegisterData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.saveRegisterData
import fan.zhang.utils.logd
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class LoginActivity : BaseActivity() {

    override fun onBackPressed() {
        PageManager.appManager.finishAllActivity()
    }

    override val layoutId: Int
        get() = R.layout.activity_login

    override fun initData() {
        // Bluetooth is switched on as soon as the login screen sets up its data.
        BlueManager.turnOnBluetooth()
    }


    override fun initView() {

    }

    override fun addListener() {
        mLoginView.onClick {
            login()
        }
        mRegisterBtn.onClick {
            startActivity(PrivacyDetailActivity::class.java, false)
            GlobalVarible.RUN_REGISTER_FUN = true
        }
        mForgetPwdBtn.onClick {
            GlobalVarible.RUN_REGISTER_FUN = false
            startActivity(RegisterActivity::class.java, false)
        }
    }


    private fun login() {
        var mUserNameEditText:EditText = findViewById(R.id.mUserNameEditText)
        val userName = mUserNameEditText.text.toString()
        var mPwdEditText:EditText = findViewById(R.id.mPwdEditText)
        val pwd = mPwdEditText.text.toString()
        // TextUtils.isEmpty only rejects zero-length text, so a name or password made of spaces
        // still passes and is sent.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
            val requestTime = System.currentTimeMillis()

            val observable = newApiService(false, BiobridgeSystem.getNowUrl()).newLogin(userName, pwd)
            // Shows a progress dialog while the request runs and registers the subscription with this activity
            observable.customSubscribe(this, "登录中",
                    object : BaseConsumer<ResponseData<RegisterData>>() {
                        override fun onError(i: Int, msg: String) {
                            this@LoginActivity.showErrorAlert(msg)
                        }

                        override fun onSuccess(
                            data: ResponseData<RegisterData>,
                            success: Boolean
                        ) {
                            // Elapsed milliseconds are logged in seconds, e.g. 1530 ms logs as
                            // 1.53s.
                            logd("登入成功耗時" + (System.currentTimeMillis() - requestTime).toFloat() / 1000 + "s")
                            // When success is false, nothing but the timing log happens, so the
                            // user stays on this screen.
                            if (success) {
                                saveRegisterData(data.data)
                                this@LoginActivity.startMainActivity(true)

                            }
                        }
                    })

        } else {
            // Reached when either field is empty, and no request is made.
            Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show()
        }
    }

}
