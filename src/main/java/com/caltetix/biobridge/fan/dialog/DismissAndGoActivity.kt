/*
 * Cancel-button handler that dismisses the update dialog, then calls goActivity with no arguments.
 */
package com.caltetix.biobridge.fan.dialog

import android.view.View

internal fun VersionUpdateDialog.onCancelOnClick(btn: View?) {
    dismiss()
    goActivity()
}
