/*
 * Error handler of the health data request: an unreachable host only shows a toast, any other
 * error increments activity.n and either alerts or calls requestHealthDatas again. The progress
 * dialog of the failed request is closed in all cases.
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

class HealthDataV2ActivityRequestHealthDatasError<T>(private val dialog: Ref.ObjectRef<*>, private val activity: HealthDataV2Activity) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        try {
            // Every error goes to postException and zhange before its kind is checked.
            postException(t!!);zhange("请求发生异常${t!!.javaClass}：${t!!.message}")
            // A host lookup failure does not touch activity.n and starts no retry.
            if (t is UnknownHostException) {
                BadNetworkToast.show("网络连接不可用")
            } else {
                // Retry the request until the third failure, then report the error and close the screen
                activity.n += 1
                if (activity.n == 3) {
                    // After the alert is acknowledged the activity closes, since the screen cannot
                    // work without its data.
                    activity.showErrorAlert("网络状态异常，获取用户健康数据失败，请确认当前网络状态是否稳定") { activity.finish() }
                } else {
                    // The new request is started before this request's dialog is dismissed below.
                    activity.requestHealthDatas()
                }
            }
            (dialog.element as? ProgressDialog)?.dismiss()
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
