/*
 * Handles a failed partner request by reporting the throwable, logging its class and message and
 * telling the user. It then resets the same loading state as RequestPartnerCompleteAction: it
 * dismisses the dialog, stops the refresh spinner and clears mOnRefreshing.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import android.support.v4.widget.SwipeRefreshLayout
import com.caltetix.biobridge.R
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.views.BadNetworkToast
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Consumer
import java.net.UnknownHostException
import kotlin.jvm.internal.Ref

/**
 * 對請求錯誤時的處理
 */
class RequestPartnerErrorConsumer(
        private val dialog: Ref.ObjectRef<ProgressDialog?>,
        private val activity: PartnerListActivity
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        try {
            postException(throwable)
            zhange("请求发生异常" + throwable.javaClass + "：" + throwable.message)
            // An unknown host means the host name could not be resolved, so a short toast replaces
            // the alert. Other errors show their message, and a null message is shown as "null" by
            // toString().
            if (throwable is UnknownHostException) {
                BadNetworkToast.show("网络连接不可用")
            } else {
                activity.showErrorAlert(throwable.message.toString())
            }
            dialog.element?.dismiss()
            activity.findViewById<SwipeRefreshLayout>(R.id.mPartnerListRefreshLayout).isRefreshing = false
            activity.mOnRefreshing = false
        } catch (e: Exception) {
            zhange(e.message)
        }

    }
}
