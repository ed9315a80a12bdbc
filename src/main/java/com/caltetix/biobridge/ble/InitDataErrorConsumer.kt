/*
 * Handles an Rx error by reporting it through postException, logging its class and message with
 * zhange, showing a bad-network toast only for UnknownHostException, then dismissing the shared
 * dialog.
 */
package com.caltetix.biobridge.ble

import android.app.ProgressDialog
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.zhange
import com.caltetix.biobridge.views.BadNetworkToast
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import java.net.UnknownHostException

class InitDataErrorConsumer(val dialog: Ref.ObjectRef<ProgressDialog?>) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
        // A throw from any step is caught below, so the later steps, including the dismissal, are
        // skipped.
        try {
            postException(e)
            zhange("请求发生异常${e.javaClass}：${e.message}")
            if (e is UnknownHostException) {
                BadNetworkToast.show("网络连接不可用")
            }
            dialog.element?.dismiss()
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
