/*
 * Ends a face match started by BaseMainActivity.matchFace; both outcomes clear isSend, so the
 * screen takes the next liveness image again.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.data.FaceData
import com.caltetix.biobridge.data.FaceDataCache
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.showCustomAlert
import com.caltetix.biobridge.startActivity

/**
 * The answer of the face match of the main screen's liveness image [base64str]: a match is kept
 * and shown (FaceMatchResultActivity); a refusal offers to match again.
 */
class EventBusSuccessHandler(
    val activity: BaseMainActivity,
    val base64str: String
) : BaseConsumer<ResponseData<List<FaceData>>>() {

    override fun onSuccess(responseData: ResponseData<List<FaceData>>, dataNotNull: Boolean) {
        activity.isSend = false
        activity.n = 0
        // The cache is written before the result screen opens, so that screen finds this answer
        // and the image it came from.
        FaceDataCache.saveCache(responseData.data, base64str)
        activity.startActivity(FaceMatchResultActivity::class.java)
    }

    override fun onError(code: Int, msg: String) {
        activity.isSend = false
        // The retry button gets this handler, whose public activity and image let
        // RetryMatchFaceCallback start a new match; declining does nothing.
        activity.showCustomAlert("$msg，是否重新比对？", positiveClick = RetryMatchFaceCallback(this)) {}
    }
}
