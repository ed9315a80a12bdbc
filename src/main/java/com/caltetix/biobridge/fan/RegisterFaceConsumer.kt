/*
 * Handles the response of the face registration request by acting on the PartnerListActivity it is
 * given. An error shows the message as an alert, increments the activity's counter and resets
 * isSend. A success logs the elapsed time, sets fi in the cached BLE info, forces a list refresh
 * and shows a confirmation whose button runs RegisterFaceSuccessHandler.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.getBLEInfoData
import com.caltetix.biobridge.fan.shared.updateBLEInfoData
import com.caltetix.biobridge.showErrorAlert
import fan.zhang.utils.logd
import kotlin.jvm.internal.Ref

/**
 * 注冊手機APP的人臉數據
 */
class RegisterFaceConsumer
(
        private val activity: PartnerListActivity,
        private val requestTime: Ref.LongRef,
        private val base64str: String)
    : BaseConsumer<ResponseData<Any>>() {
    override fun onError(code: Int, msg: String) {
        activity.showErrorAlert(msg)
        activity.registerFaceErrorNumber += 1
        logd("公測用戶掃臉失敗${activity.registerFaceErrorNumber}次")
        activity.isSend = false
    }

    override fun onSuccess(responseData: ResponseData<Any>, dataNotNull: Boolean) {
        // requestTime is a shared LongRef, so this reads whatever start time the caller last
        // stored; for example, 2500 ms elapsed logs 2.5s.
        logd("注册體驗用戶面部信息成功耗時" + (System.currentTimeMillis() - requestTime.element).toFloat() / 1000 + "s")
        activity.registerFaceErrorNumber += 1
        logd("公測用戶掃臉成功${activity.registerFaceErrorNumber}次")
        //更新本地緩存的面部識別信息
        val data = getBLEInfoData()
        data?.fi = true
        updateBLEInfoData(data)
        activity.forceNotifyList()
        activity.showErrorAlert("脸部信息注册成功", positiveClick = RegisterFaceSuccessHandler(activity))
    }
}
