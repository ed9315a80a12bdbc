/*
 * An RxJava error handler for a request. It reports the throwable through postException and logs
 * its class and message. An unknown-host failure also shows a network-unavailable toast. Finally
 * it dismisses the shared progress dialog.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.views.BadNetworkToast
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import java.net.UnknownHostException

class EventBusErrorConsumer<T>(private val dialog: Ref.ObjectRef<ProgressDialog?>) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // If any step throws, only that exception's message is logged and the remaining steps,
        // including the dismiss, are skipped.
        try {
            postException(t)
            zhange("请求发生异常${t::class.java}：${t.message}")
            if (t is UnknownHostException) {
                BadNetworkToast.show("网络连接不可用")
            }
            dialog.element?.dismiss()
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
