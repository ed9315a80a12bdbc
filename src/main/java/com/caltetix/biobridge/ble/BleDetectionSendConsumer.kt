/*
 * Handles the server's reply to a health-data upload. BleDetectionSendRequest creates one of these
 * for each attempt and supplies the activity. On error it shows an alert that closes the activity.
 * On success it sends text messages through HplusSDK with the detection time, yesterday's wellness
 * index and the 14-day brain warning index from DataBase. It then clears the activity's handler,
 * posts BleDetectionSuccessEvent and opens the health data screen.
 */
package com.caltetix.biobridge.ble

import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.events.BleDetectionSuccessEvent
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.startHealthDataV2Activity
import fan.zhang.system.func.postEvent
import fan.zhang.utils.logd
import java.text.NumberFormat
import java.util.Calendar

class BleDetectionSendConsumer(private val outer: BleDetectionSendRequest) : BaseConsumer<ResponseData<Any>>() {
    /**
     * Stamped when the consumer is built; because each attempt builds a new consumer, the logged
     * duration covers only the latest attempt.
     */
    var requestTime: Long = System.currentTimeMillis()
    override fun onError(code: Int, msg: String) {

        outer.activity.showErrorAlert("接口请求异常，请联系客服") {
            outer.activity.finish()
        }
        logd("code = $code,msg = $msg")
    }

    override fun onSuccess(responseData: ResponseData<Any>, dataNotNull: Boolean) {
        val responseTime = System.currentTimeMillis()
        val t = (responseTime - requestTime).toFloat()//计算耗时


        val date = outer.activity.stampToDate(responseTime)


        val alzheimersIndex = DataBase.alzheimersDisease14

        val isSend14Data = DataBase.isSend14Data
        // This suffix is used only when DataBase.isSend14Data is set: an index of 3 or more gets a
        // warning, and lower values get a no-risk note.
        val isnew14sd = if (isSend14Data) {
            if(alzheimersIndex>=3){
                "，请多加注意脑部受损风险!"
            } else {
                "，目前14天大脑小伤害预警模型尚无显示风险，请继续保持"
            }
        }else{
            ""
        }


        val sendTextMsg = "您于${outer.activity.stampToDate(responseTime)}时，使用生命密码成功完成检测"
        HplusSDK.sendMsg(sendTextMsg)
        if (HplusSDK.isSendHISQIEItoday) {
            val instance = Calendar.getInstance()
            val ddf1 = NumberFormat.getNumberInstance()
            ddf1.maximumFractionDigits = 2
            val hi = HplusSDK.hi
            val ei = HplusSDK.ei
            val sqi = HplusSDK.sqi
            // Takes the mean of the three indices with at most two fraction digits, so 80, 85 and
            // 90 give 85.
            val HISQIEIdata = ddf1.format((sqi+ hi+ ei)/3 )
            // These blocks work out yesterday's month and day: January 1 gives 12/31, and the 1st
            // of another month gives the previous month and its last day (March 1 gives 2 and 28
            // or 29). Any other date keeps the month and subtracts one from the day.
            var month = if (instance.get(Calendar.MONTH) == 0 && instance.get(Calendar.DATE) - 1 == 0) {
                12
            } else {
                0
            }
            var day = if (instance.get(Calendar.MONTH) == 0 && instance.get(Calendar.DATE) - 1 == 0) {
                31
            } else {
                0
            }

            if (instance.get(Calendar.MONTH) != 0 && instance.get(Calendar.DATE) - 1 == 0) {
                val lastMonth = instance.get(Calendar.MONTH) - 1
                instance.set(Calendar.MONTH, lastMonth)
                month = lastMonth + 1
                day = instance.getActualMaximum(Calendar.DAY_OF_MONTH)
            }
            if (instance.get(Calendar.DATE) - 1 != 0) {
                month = instance.get(Calendar.MONTH) + 1
                day = instance.get(Calendar.DATE) - 1
            }

            // A negative index leaves the 14-day part out of the message.
            val yymsgStr = if(alzheimersIndex>=0) {
                "昨日${month}月${day}日的养生指数为$HISQIEIdata，14天大脑小伤害预警模型指数为${alzheimersIndex}$isnew14sd"
            }
            else
            {
                "昨日${month}月${day}日的养生指数为$HISQIEIdata"
            }
            HplusSDK.sendMsg(yymsgStr)
        }else if (isSend14Data) {
            val AlzheimersWarningStr = "14天大脑小伤害预警模型指数为${alzheimersIndex}${isnew14sd}"
            HplusSDK.sendMsg(AlzheimersWarningStr)
        }



        logd("提交用户样本数据成功耗時${t / 1000}s")
        // 检测提交数据完成
        outer.activity.mHandler.removeCallbacksAndMessages(null)
        postEvent(BleDetectionSuccessEvent())
        // Blocks the current thread for one second between posting the event and starting the next
        // activity.
        Thread.sleep(1000)
        outer.activity.startHealthDataV2Activity()
        outer.activity.finish()
    }
}
