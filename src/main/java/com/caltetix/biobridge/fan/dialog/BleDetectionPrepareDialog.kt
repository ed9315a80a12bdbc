/*
 * A dialog with a fixed layout in the app's CustomDialog style. An outside touch does not close
 * it; the back key or code can.
 */
package com.caltetix.biobridge.fan.dialog

import android.app.Activity
import android.app.Dialog
import com.caltetix.biobridge.R

/**
 * Shown while a band detection gets ready: asks the user to keep still with the band on.
 */
class BleDetectionPrepareDialog(context: Activity) : Dialog(context, R.style.CustomDialog) {
    init {
        setContentView(R.layout.dialog_ble_detection_prepare)
        setCanceledOnTouchOutside(false)
    }
}
