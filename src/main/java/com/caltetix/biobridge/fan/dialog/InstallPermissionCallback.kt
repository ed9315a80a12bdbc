/*
 * Turns the permission result into a message for the dialog's updateHandler: a grant with a
 * passing checkFileMD5 queues UPDATE_INSTALL, while denial or a failed check sets warnTipsMsg and
 * queues UPDATE_CANCEL.
 */
package com.caltetix.biobridge.fan.dialog

import com.blankj.utilcode.util.PermissionUtils

class InstallPermissionCallback(private val outer: UpdateHandler) : PermissionUtils.SimpleCallback {
    override fun onDenied() {
        outer.dialog.warnTipsMsg = "权限不足，更新失败，请开启权限"
        outer.dialog.updateHandler.sendEmptyMessageDelayed(outer.dialog.UPDATE_CANCEL, 1500)
    }

    override fun onGranted() {
        if (outer.dialog.checkFileMD5()) {
            outer.dialog.updateHandler.sendEmptyMessageDelayed(outer.dialog.UPDATE_INSTALL, 1500)
        } else {

            outer.dialog.warnTipsMsg = "安装包验证错误"
            outer.dialog.updateHandler.sendEmptyMessageDelayed(outer.dialog.UPDATE_CANCEL, 1500)

        }
    }

}
