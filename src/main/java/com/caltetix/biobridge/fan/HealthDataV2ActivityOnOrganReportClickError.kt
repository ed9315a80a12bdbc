/*
 * Error handler of the organ report request: an unreachable host only shows a toast, any other
 * error increments the activity's onOrganReportClickNumber and either alerts or calls
 * onOrganReportClick again. The progress dialog of the failed request is closed in both cases.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.views.BadNetworkToast
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import java.net.UnknownHostException

class HealthDataV2ActivityOnOrganReportClickError<T>(private val dialog: Ref.ObjectRef<*>, private val activity: HealthDataV2Activity) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        try {
            // Every error, whatever its kind, is handed to postException and zhange first.
            postException(t!!) ; zhange("请求发生异常${t!!.javaClass}：${t!!.message}")
            // A host lookup failure neither counts toward the three attempts nor retries.
            if (t is UnknownHostException) {
                BadNetworkToast.show("网络连接不可用")
            } else {
                // Retry the request until the third failure, then report the error
                activity.onOrganReportClickNumber += 1
                // Only the exact value 3 shows the alert; past 3 every further failure retries
                // again.
                if (activity.onOrganReportClickNumber == 3) {
                    activity.showErrorAlert("网络状态异常，生成器官分析报告失败，请确认当前网络状态是否稳定")
                } else {
                    // The new request is started before this request's dialog is dismissed below.
                    activity.onOrganReportClick()
                }
            }
            (dialog.element as? ProgressDialog)?.dismiss()
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
