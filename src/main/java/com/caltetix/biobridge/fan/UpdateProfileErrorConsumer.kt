/*
 * Error handler for the profile update request. It reports the throwable, logs its class and
 * message, shows a toast when the host cannot be resolved, and then dismisses the shared
 * ProgressDialog.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.views.BadNetworkToast
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Consumer
import java.net.UnknownHostException
import kotlin.jvm.internal.Ref

class UpdateProfileErrorConsumer<T>(private val dialog: Ref.ObjectRef<*>) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        try {
            postException(e)
            zhange("请求发生异常${e.javaClass}：${e.message}")
            if (e is UnknownHostException) {
                BadNetworkToast.show("网络连接不可用")
            }
            dialog.element?.run {
                (this as ProgressDialog).dismiss()
            }
        } catch (e: Exception) {
            // A throw from postException or the cast skips the remaining steps, so the dialog may
            // stay open.
            zhange(e.message)
        }
    }
}
