/*
 * An error handler for a face-matching request. It reports and logs the failure, then resends the
 * same image through matchFace until the activity's failure counter reaches three. At that point
 * it shows an alert and clears isSend.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.views.BadNetworkToast
import com.caltetix.biobridge.zhange
import fan.zhang.utils.logd
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import java.net.UnknownHostException

class MatchFaceErrorConsumer<T>(
    private val dialog: Ref.ObjectRef<ProgressDialog?>,
    private val activity: BaseMainActivity,
    private val img: String
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        try {
            postException(t)
            zhange("请求发生异常${t::class.java}：${t.message}")
            // Unknown-host failures only show the toast; they neither increase the counter nor
            // retry.
            if (t is UnknownHostException) {
                BadNetworkToast.show("网络连接不可用")
            } else {
                // The counter lives on the activity and is not reset here. For example, the first
                // and second failures resend img, and the third shows the alert instead.
                activity.n++
                logd("api number ${activity.n}")
                if (activity.n == 3) {
                    activity.showErrorAlert("网络状态异常，请重新进行脸部数据分析")
                    activity.isSend = false
                } else {
                    activity.matchFace(img)
                }
            }
            // The dialog is dismissed after any retry has been issued, whichever branch ran.
            dialog.element?.dismiss()
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
