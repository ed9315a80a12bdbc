/*
 * Handles a stream error: reports the throwable, logs its class and message, shows a network toast
 * only for UnknownHostException, then dismisses the shared progress dialog.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.views.BadNetworkToast
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import java.net.UnknownHostException

class MallWebViewErrorConsumer(private val dialog: Ref.ObjectRef<ProgressDialog?>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        try {
            postException(e)
            zhange("请求发生异常${e.javaClass}：${e.message}")
            if (e is UnknownHostException)
                BadNetworkToast.show("网络连接不可用")
            // Dismissal comes last, so if reporting or the toast throws, the catch logs it and the
            // dialog stays open.
            dialog.element?.dismiss()
        } catch (ex: Exception) {
            zhange(ex.message)
        }
    }
}
