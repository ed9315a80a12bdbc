/*
 * Handles the reply to a detection-environment check. Errors become an alert with the server
 * message. On success the returned health records are sorted by detectTime and one is published.
 * Then one of three things happens: the server's tip is shown, a repeat detection within 60
 * seconds is refused, or liveness detection starts and the pass is counted.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.ble.BleDetectionActivity
import com.caltetix.biobridge.data.ModeData
import com.caltetix.biobridge.fan.datas.HealthData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.updateHealthData
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.startLivenessActivity
import com.github.underscore.U
import fan.zhang.utils.logd
import com.google.gson.Gson

class DetectableCheckConsumer(
    private val activity: BaseMainActivity, private val requestTime: Long
) : BaseConsumer<ResponseData<ArrayList<HealthData>>>() {
    /**
     * The code argument is ignored; only msg reaches the user.
     */
    override fun onError(code: Int, msg: String) {
        activity.showErrorAlert(msg)
    }

    override fun onSuccess(responseData: ResponseData<ArrayList<HealthData>>, dataNotNull: Boolean) {
        val responeTime = System.currentTimeMillis()
        logd("进行检测环境条件检查成功時間${responeTime / 1000}s")
        // Round-trip time in seconds, e.g. a reply 1500 ms after requestTime logs 1.5s.
        logd("进行检测环境条件检查耗時${(responeTime - requestTime).toFloat() / 1000}s")
        if (!responseData.data.isNullOrEmpty()) {
            // U.sortBy orders ascending, so index 0 afterwards holds the record with the smallest
            // detectTime.
            activity.healthDatas = U.sortBy(responseData.data!!.toList()) {
                it.detectTime
            }
            // Picks, among records detected before the request was sent, the one selected by
            // detectTime.
            val healthData = U.max(U.filter(activity.healthDatas) {
                it.detectTime < requestTime
            }) {
                it.detectTime
            }
            // When dataNotNull is false an empty string is stored instead of the record's JSON,
            // though onGetHealthData still receives the record.
            updateHealthData(if (dataNotNull) Gson().toJson(healthData) else "")
            activity.onGetHealthData(healthData)
            // The list is not empty here, so index 0 exists.
            val detectTip = activity.healthDatas[0].detectTip
            // A null or empty tip on the earliest record means the check passed; any other text is
            // shown as the refusal reason.
            if (detectTip == "" || detectTip == null) {
                val finishTime = BleDetectionActivity.finishTime
                val checkDetectTime = System.currentTimeMillis()
                logd("finishTime是${finishTime},checkDetectTime是${checkDetectTime}")
                // Minimum interval in seconds between two detections
                val dValue: Long = 60
                // Integer seconds since the last detection finished, e.g. 45,500 ms gives 45, so
                // the alert asks to wait 15 more seconds.
                val dur: Long = (checkDetectTime - finishTime) / 1000
                if (dur < dValue) {
                    activity.showErrorAlert("您过于频繁检测，需等待${(dValue - dur)}秒后再进行检测")
                    return
                }
                // Only mode 1 may start liveness detection; every other mode gets a
                // parameter-error alert.
                if (ModeData.mode == 1) {
                    activity.isDetectableCheckNumber++
                    logd("isDetectableCheckNumber成功${activity.isDetectableCheckNumber}次")
                    activity.startLivenessActivity()
                } else {
                    activity.showErrorAlert("参数错误，请重新操作")
                }
            } else {
                activity.showErrorAlert(detectTip)
            }
        } else {
            // A null or empty data field still counts as a passed check and starts liveness
            // detection.
            activity.isDetectableCheckNumber++
            logd("isDetectableCheckNumber其他${activity.isDetectableCheckNumber}次")
            activity.startLivenessActivity()
        }
    }
}
