/*
 * Makes the given progress dialog impossible for the user to cancel, sets a pulse-wave drawing
 * message, then shows it.
 */
package com.caltetix.biobridge.ble

import com.caltetix.biobridge.fan.customview.CustomProgressDialog

class StartSpo2DialogFunc(private val startSPO2Dialog: CustomProgressDialog) : Function0<Unit> {
    override fun invoke() {
        startSPO2Dialog.setCanceledOnTouchOutside(false)
        startSPO2Dialog.setCancelable(false)
        startSPO2Dialog.setMessage("正在描绘脉波检测图形")
        startSPO2Dialog.show()
    }
}
