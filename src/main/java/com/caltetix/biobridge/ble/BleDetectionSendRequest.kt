/*
 * Uploads one detection's blood pressure, heart value and ECG-derived values to the health data
 * service, and retries on failure. Each invoke passes a new BleDetectionSendConsumer to handle the
 * reply. The failure callback counts attempts in the activity's n and calls invoke again until the
 * count reaches 3.
 */
package com.caltetix.biobridge.ble

import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.newsdk.BaseInfoData
import com.caltetix.biobridge.newsdk.EcgData
import com.caltetix.biobridge.showErrorAlert
import fan.zhang.utils.logd

class BleDetectionSendRequest(val activity: BleDetectionActivity,
                              private val baseInfoData: BaseInfoData?,
                              private val dbp:Int,
                              private val sbp:Int,
                              private val ecgData: EcgData?
):Function0<Unit>{
    /**
     * baseInfoData and ecgData must be non-null here, because the !! operators throw
     * NullPointerException otherwise.
     */
    override fun invoke() {
        newApiService(baseUrl = BiobridgeSystem.getNowUrl()).fetchWatchHealthData(
                baseInfoData!!.heart,
                sbp,
                dbp,
                ecgData!!.bpm, ecgData!!.ibi,
                ecgData!!.sdnn, ecgData!!.rmmsd, ecgData!!.pnn20, ecgData!!.pnn50,
                ecgData!!.lFnorm, ecgData!!.hFnrom, ecgData!!.lf, ecgData!!.breath,
                ecgData!!.sdsd, ecgData!!.signal, ecgData!!.power, ecgData!!.vlf, ecgData!!.waveformList)
                    .customSubscribe(activity, "正在向健康大数据系统提交用户样本数据，请勿关闭", BleDetectionSendConsumer(this), {
                        // resend after a failure, give up on the third one
                        activity.n++
                        logd("重新發送 ${activity.n} 次")
                        // n lives on the activity, so it keeps counting across invoke calls; if n
                        // starts at 0, the third failure ends the screen after two resends.
                        if (activity.n == 3) {
                            activity.showErrorAlert("网络状态异常，提交用户样本数据失败，请确认当前网络状态稳定再进行检测") {
                                activity.finish()
                            }
                        } else {
                            invoke()
                        }
                    })
    }
}
