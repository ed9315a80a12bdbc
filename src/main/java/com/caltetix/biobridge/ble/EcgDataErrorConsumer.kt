/*
 * RxJava error handler that reports and logs the failure, closes the shared dialog, and retries
 * the ECG request for the same heart rate until the activity's counter reaches three.
 */
package com.caltetix.biobridge.ble

import android.app.ProgressDialog
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.views.BadNetworkToast
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import java.net.UnknownHostException

/**
 * Error handler of the getEcgData3 request in BleDetectionActivity: reports the error, closes the
 * shared loading dialog and asks again for the same heart rate; after the third failure it tells
 * the user and closes the detection.
 */
class EcgDataErrorConsumer(
    private val dialog: Ref.ObjectRef<ProgressDialog?>,
    private val activity: BleDetectionActivity,
    private val hr: Int
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        try {
            postException(e)
            zhange("请求发生异常${e.javaClass}：${e.message}")
            if (e is UnknownHostException) {
                BadNetworkToast.show("网络连接不可用")
            }
            dialog.element?.dismiss()
            // The counter lives on the activity, so it survives the retries. Starting from 0, the
            // first two failures ask again, and the third shows the alert, whose callback finishes
            // the activity.
            activity.getEcgDataNumber++
            if (activity.getEcgDataNumber < 3) {
                activity.getEcgData(hr)
            } else {
                activity.showErrorAlert("网络状态异常，脉波图形获取失败，请确认当前网络状态稳定再进行检测") {
                    activity.finish()
                }
            }
        } catch (ex: Exception) {
            // Anything thrown while handling the error is only logged, so this handler itself
            // never throws.
            zhange(ex.message)
        }
    }
}
