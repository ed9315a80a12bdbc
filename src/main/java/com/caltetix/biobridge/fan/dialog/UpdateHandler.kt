/*
 * Runs each step of the app-update flow on the looper it is given, reacting to the integer codes
 * the dialog defines. Storage permission is requested before the info check and again before
 * verifying a finished download, and the permission callbacks carry the flow on from there. Any
 * thrown exception, or an unrecognised code, stores a message in warnTipsMsg and posts
 * UPDATE_CANCEL, which closes the waiting dialog and shows the cancel view.
 */
package com.caltetix.biobridge.fan.dialog

import android.app.ProgressDialog
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.blankj.utilcode.util.PermissionUtils
import fan.zhang.utils.logd
import org.jetbrains.anko.runOnUiThread

// Drives the update dialog: each message code moves it to the next step of the update flow.
class UpdateHandler(val dialog: VersionUpdateDialog, private val updateHandlerThread:HandlerThread,looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message?) {
        try {
            // A null message matches no branch and falls into else, so it cancels just like an
            // unknown code.
            when (msg?.what) {
                dialog.UPDATE_INFO_CHECK->  PermissionUtils.permission("android.permission-group.STORAGE").callback(onInfoCheckPermission()).request()

                dialog.UPDATE_DOWNLOAD -> dialog.downloadAPK()

                dialog.UPDATE_DOWNLOAD_DOUBLE_CHECK -> dialog.showUI(dialog.UPDATE_DOWNLOAD_DOUBLE_CHECK)

                dialog.UPDATE_DOWNLOAD_SUCCESS -> {
                    // The user cannot cancel this progress dialog; it stays up until
                    // UPDATE_INSTALL or UPDATE_CANCEL dismisses it.
                    dialog.waitingDialog = ProgressDialog.show(dialog.ctx, "", "正在验证安装包信息", false, false)
                    PermissionUtils.permission("android.permission-group.STORAGE").callback(onVerifyPermission()).request()
                }

                dialog.UPDATE_INSTALL -> {
                    dialog.waitingDialog?.dismiss()
                    dialog.installApk()
                }

                dialog.UPDATE_CANCEL -> {
                    dialog.waitingDialog?.dismiss()
                    dialog.showUI(dialog.UPDATE_CANCEL)
                }

                dialog.UPDATE_REFUSE -> {
                    // The toast is posted to the UI thread because this handler runs on whatever
                    // looper it was built with, and it is posted before the dialog closes.
                    dialog.context.runOnUiThread(onRefuseConfirmed())
                    dialog.dismiss()
                    // The flag passed is true when the download did not succeed.
                    dialog.goActivity(!dialog.isSuccessDownload)
                }

                dialog.UPDATE_NO_CONNECT -> dialog.showUI(dialog.UPDATE_NO_CONNECT)

                else -> {
                    dialog.warnTipsMsg = "未知错误，请联系客服"
                    dialog.updateHandler.sendEmptyMessage(dialog.UPDATE_CANCEL)
                }
            }
        } catch (e: Exception) {
            logd("升级弹窗报错$e")
            dialog.warnTipsMsg = e.toString()
            dialog.updateHandler.sendEmptyMessage(dialog.UPDATE_CANCEL)
        }
    }

    /** Storage granted: show the update check; refused: count it and cancel. */
    private fun onInfoCheckPermission() = UpdatePermissionCallback(this)

    /** Storage granted: check the downloaded package and install it; refused: cancel. */
    private fun onVerifyPermission() = InstallPermissionCallback(this)

    /** The toast that tells the update was put off. */
    private fun onRefuseConfirmed() = NextUpdateToast(this)
}
