package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.datas.HealthData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.showErrorAlert
import fan.zhang.utils.logd

class HealthDataRequestConsumer(private val activity: HealthDataV2Activity, private val requestTime: Long):
    BaseConsumer<ResponseData<ArrayList<HealthData>?>>() {
    override fun onError(code: Int, msg: String) {
        activity.showErrorAlert(msg)
    }

    override fun onSuccess(
        responseData: ResponseData<ArrayList<HealthData>?>,
        dataNotNull: Boolean
    ) {
        val now = System.currentTimeMillis()
        logd("获取檢測完成健康数据接收成功時間${now/1000}s")
        // Elapsed time in seconds since the request was sent, e.g. 2500 ms logs 2.5s.
        logd("获取檢測完成健康数据成功耗時${(now - requestTime).toFloat() / 1000}s")

        if (!responseData.data.isNullOrEmpty()) {
            // Sorting by createDate puts the newest record last, so last().dateAt below is the
            // latest date, and the non-empty list always leaves maxBy with a match.
            activity.healthDatas= responseData.data!!.toMutableList().apply { this.sortBy { it.createDate } }
            // Among the records of the most recent date, show the one with the highest health index
            val latestHealthData = activity.healthDatas.filter { it.dateAt == activity.healthDatas.last().dateAt }.maxBy { it.healthIndex }!!
            activity.refreshUI(latestHealthData)
        }else {
            // A null or empty data list means no records exist yet. The activity closes once the
            // alert is confirmed.
            activity.showErrorAlert("尚未拥有健康数据，请进行检测", positiveClick = {
                activity.finish()
            })
        }
    }
}
