/*
 * Measures a ping request's delay from the start time given at construction and stores it as
 * lineSpeed of entry 1 in DataBase.lineData; failures are only logged.
 */
package com.caltetix.biobridge.fan.dialog

import com.caltetix.biobridge.PingData
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.newsdk.LineData
import fan.zhang.utils.logd

class OverSeaPingConsumer(private val start: Long) : BaseConsumer<ResponseData<PingData>>() {
    override fun onError(code: Int, msg: String) {
        logd("獲取OverSea線路失敗" + msg)
    }

    override fun onSuccess(responseData: ResponseData<PingData>, dataNotNull: Boolean) {
        if (responseData.data != null) {
            val end = System.currentTimeMillis()
            // Milliseconds since start, e.g. start 1000 and end 1250 give 250.
            val delay = (end - start).toInt()
            val lineData = (DataBase.lineData[1] as LineData)
            lineData.lineSpeed = delay
        }
    }


}
