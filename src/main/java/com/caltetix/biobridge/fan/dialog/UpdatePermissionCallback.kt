/*
 * Handles the update permission result: denial adds one to DataBase.updateRefuse and queues
 * UPDATE_CANCEL at once, while a grant closes the waiting dialog and shows UPDATE_INFO_CHECK.
 */
package com.caltetix.biobridge.fan.dialog

import com.blankj.utilcode.util.PermissionUtils
import com.caltetix.biobridge.fan.analysis.DataBase

class UpdatePermissionCallback(private val outer: UpdateHandler) : PermissionUtils.SimpleCallback {
    override fun onDenied() {

        ++DataBase.updateRefuse
        outer.dialog.warnTipsMsg = "权限不足，无法确认更新，请开启权限"
        outer.dialog.updateHandler.sendEmptyMessage(outer.dialog.UPDATE_CANCEL)

    }

    override fun onGranted() {

        outer.dialog.waitingDialog?.dismiss()
        outer.dialog.showUI(outer.dialog.UPDATE_INFO_CHECK)

    }

}
