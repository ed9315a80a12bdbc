/*
 * Response handler that passes the ECG result and any error straight to a
 * ReplayDetectionResultConsumer built at construction.
 */
package com.caltetix.biobridge.ble

import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.datas.UserInfoEntity
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.google.gson.JsonElement

/**
 * The last ECG result of ReplayDetectionActivity: ReplayDetectionResultConsumer fills the report
 * with it and the user's details (data), then its follow-up task loads and plays the recording
 * (EcgDataLoadRunnable, which reaches the activity through outer).
 */
class EcgResponseConsumer(val outer: UserInfoConsumer, val data: UserInfoEntity?) :
    BaseConsumer<ResponseData<JsonElement>>() {

    /**
     * Built once per consumer and given this, so the result consumer's follow-up can reach back to
     * this response and, through outer, to the activity.
     */
    private val result = ReplayDetectionResultConsumer(ReplayDetectionInitCallback(outer.outer, this), data)

    override fun onSuccess(responseData: ResponseData<JsonElement>, dataNotNull: Boolean) {
        result.onSuccess(responseData, dataNotNull)
    }

    override fun onError(code: Int, msg: String) {
        result.onError(code, msg)
    }
}
