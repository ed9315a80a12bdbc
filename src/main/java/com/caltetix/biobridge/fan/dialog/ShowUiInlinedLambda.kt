package com.caltetix.biobridge.fan.dialog

import android.view.View

// Installs right away when the downloaded file is already verified, otherwise starts the download.
internal fun VersionUpdateDialog.onInstallOnClick(btn: View?, checkFileMD5: Boolean) = updateHandler.sendEmptyMessage(if (checkFileMD5)UPDATE_INSTALL else UPDATE_DOWNLOAD)
