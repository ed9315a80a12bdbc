/*
 * Sends each parsed server reply to a subclass's success or error handler, and on a refused
 * session puts the app back into a logged-out state. onAuthFailed resets flags and cached values
 * held on HplusSDK, MyLocationManager and DataBase. It blanks the stored token, health data, band
 * info and user info through the shared-preferences helpers, then disconnects HplusSDK. Finally it
 * closes the open activities and starts LoginActivity.
 */
package com.caltetix.biobridge.fan.rx

import com.caltetix.biobridge.postException
import com.caltetix.biobridge.startActivity
import com.caltetix.biobridge.base.BaseApplication
import com.caltetix.biobridge.fan.LoginActivity
import com.caltetix.biobridge.fan.PageManager
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.MyLocationManager
import com.caltetix.biobridge.fan.analysis.UserSystemCenter
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.shared.updateBLEInfoData
import com.caltetix.biobridge.fan.shared.updateHealthData
import com.caltetix.biobridge.fan.shared.updateToken
import com.caltetix.biobridge.fan.shared.updateUserinfo
import com.caltetix.biobridge.newsdk.HplusSDK
import io.reactivex.functions.Consumer

/**
 * Takes a server answer apart: a success goes to [onSuccess] (with whether it carries data), a
 * refused session logs the user out ([onAuthFailed]), any other code goes to [onError] with the
 * server's message.
 */
abstract class BaseConsumer<T : ResponseData<*>> : Consumer<T> {

    abstract fun onError(code: Int, msg: String)

    abstract fun onSuccess(responseData: T, dataNotNull: Boolean)

    override fun accept(t: T) {
        when {
            // Success is tested before auth failure, so a reply that passed isSuccess never
            // reaches the logout path. The flag only tells whether data is non-null, so subclasses
            // can skip their own null check.
            t.isSuccess() -> onSuccess(t, t.data != null)
            t.isAuthFailed() -> onAuthFailed()
            else -> onError(t.code, t.msg)
        }
    }
}

/**
 * 授权失败:
 * 1.清除当前用户信息
 * 2.跳转登录页面
 */
fun onAuthFailed() {
    postException("授权失败，跳转登录页面")
    HplusSDK.isSleepGetEnd = false
    HplusSDK.isSQIGetEnd = false
    HplusSDK.isSportDataGetEnd = false
    HplusSDK.isSendHISQIEItoday = false
    HplusSDK.getForecastData = false
    HplusSDK.ecgData = null
    HplusSDK.weatherData = null
    HplusSDK.baseInfoData = null
    MyLocationManager.userDenieNetandLocationService = false
    DataBase.checkinDairyTimer = null
    DataBase.forecastData = null
    DataBase.isFirstUserInfoFlag = true
    // An empty token is the same value a missing key reads as, so later login checks see the user
    // as signed out.
    updateToken("")
    updateHealthData("")
    // Passing null stores Gson's text "null" under the band-info key rather than removing it.
    updateBLEInfoData(null)
    updateUserinfo(null)
    HplusSDK.disconnect()

    val userSystemCenter = UserSystemCenter()
    userSystemCenter.userSystemData = null

    PageManager.appManager.finishAllActivity()
    BaseApplication.context.startActivity(LoginActivity::class.java)

}
