/*
 * Runs when the partner request completes: it closes the progress dialog held in the shared ref,
 * stops the pull-to-refresh spinner and clears the activity's mOnRefreshing flag.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import android.support.v4.widget.SwipeRefreshLayout
import com.caltetix.biobridge.R
import com.caltetix.biobridge.zhange
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * 對請求完成後的處理
 */
class RequestPartnerCompleteAction(
        private val dialog: Ref.ObjectRef<ProgressDialog?>,
        private val activity: PartnerListActivity
) : Action {
    override fun run() {
        try {
            dialog.element?.dismiss()
            activity.findViewById<SwipeRefreshLayout>(R.id.mPartnerListRefreshLayout).isRefreshing = false
            activity.mOnRefreshing = false
        } catch (e: Exception) {
            zhange(e.message)
        }

    }
}
