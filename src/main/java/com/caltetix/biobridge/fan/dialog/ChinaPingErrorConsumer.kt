/*
 * Handles a failed ping request by reporting the throwable, showing a toast when the host cannot
 * be resolved and dismissing the progress dialog in the shared Ref.
 */
package com.caltetix.biobridge.fan.dialog

import android.app.ProgressDialog
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.views.BadNetworkToast
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import java.net.UnknownHostException

class ChinaPingErrorConsumer<T>(private val dialog: Ref.ObjectRef<*>) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        try {
            // A null t makes t!! throw; the catch absorbs it and the dialog stays open.
            postException(t!!)
            zhange("请求发生异常${t.javaClass}：${t.message}")
            if (t is UnknownHostException) {
                BadNetworkToast.show("网络连接不可用")
            }
            (dialog.element as ProgressDialog?)?.dismiss()
        } catch (ex: Exception) {
            zhange(ex.message)
        }

    }

}
