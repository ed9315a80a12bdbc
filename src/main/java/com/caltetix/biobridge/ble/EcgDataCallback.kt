/*
 * Response handler that turns the server's JSON sample array into ints and draws them in the
 * activity's EcgView; errors become an alert.
 */
package com.caltetix.biobridge.ble

import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.showErrorAlert
import com.google.gson.JsonElement
import com.yx.ecglineview.customview.EcgView
import fan.zhang.utils.logd

/**
 * Result of api/getEcgData3 during a band detection: an array of ECG samples for the measured
 * heart rate, drawn into ecg_view as the pulse picture.
 */
class EcgDataCallback(private val activity: BleDetectionActivity, private val startTime: Long) :
    BaseConsumer<ResponseData<JsonElement>>() {

    override fun onSuccess(responseData: ResponseData<JsonElement>, dataNotNull: Boolean) {
        // Logs the seconds elapsed since startTime, so 2500 ms logs 2.5.
        logd("心电图数据获取耗時" + (System.currentTimeMillis() - startTime) / 1000f + "s")
        // Null data returns before any drawing happens.
        val samples = responseData.data?.asJsonArray?.map { it.asInt } ?: return
        // This runs before ecgHeight is read for drawData.
        activity.inItEcgHeight()
        activity.findViewById<EcgView>(R.id.ecg_view).drawData(samples, activity.ecgHeight)
    }

    override fun onError(code: Int, msg: String) {
        activity.showErrorAlert(msg)
    }
}
