/*
 * Shows an error alert on the given activity saying no location could be found, whose positive
 * button starts a new location lookup.
 */
package com.caltetix.biobridge.fan.analysis

import android.view.View
import com.caltetix.biobridge.showErrorAlert

class LocationErrorAlertClick(val text: DataAnalysisHomePageActivity) {
    suspend operator fun invoke(it: View?) {
        val activity = text
        activity.showErrorAlert( "无法取得当地位置，请确认网络环境或者移动至户外再进行操作",positiveClick = {
            GetLocation().getLocation(activity)
        })
    }
}
