/*
 * Static helpers over the default adapter that treat a missing adapter as switched off.
 */
package com.caltetix.biobridge.ble

import android.bluetooth.BluetoothAdapter

/**
 * The phone's Bluetooth switch. The login, band list and connection screens turn it on before the
 * band is scanned for or connected.
 */
object BlueManager {

    /** False when the phone has no Bluetooth adapter or the adapter is off. */
    fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    /** Turns Bluetooth on when it is off; does nothing on a phone without Bluetooth. */
    fun turnOnBluetooth() {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        if (!adapter.isEnabled) {
            // enable only requests the switch and the adapter turns on later, so
            // isBluetoothEnabled may still be false straight after this call.
            adapter.enable()
        }
    }
}
