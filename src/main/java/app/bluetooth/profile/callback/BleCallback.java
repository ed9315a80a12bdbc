/*
 * Contract through which a GATT client reports each stage of a band connection, from connecting
 * through service discovery, readiness and the different kinds of disconnect. It also passes on
 * characteristic notifications and write results.
 */
package app.bluetooth.profile.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * What BleContext reports about its GATT connection (ConnectController implements it).
 */
public interface BleCallback {
    /**
     * BleContext reports this before it calls connectGatt, so it comes before every other event of
     * that attempt.
     */
    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    /**
     * BleContext calls this after the profile is attached and before the profile's setup requests
     * are queued.
     */
    void onServicesDiscovered(BluetoothDevice device);

    /**
     * All setup requests of the profile have been sent.
     */
    void onDeviceReady(BluetoothDevice device);

    void onDeviceNotSupported(BluetoothDevice device);

    void onDeviceDisconnecting(BluetoothDevice device);

    /**
     * The connection ended after disconnect() was called.
     */
    void onDeviceDisconnected(BluetoothDevice device);

    /**
     * The connection ended without a disconnect() call.
     */
    void onLinkLossOccurred(BluetoothDevice device);

    /**
     * errorCode carries the GATT status of the step that failed.
     */
    void onError(BluetoothDevice device, String message, int errorCode);

    void onBondingRequired(BluetoothDevice device);

    void onBonded(BluetoothDevice device);

    boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device);

    void onBatteryValueReceived(BluetoothDevice device, int value);

    void scanForSavedDevice();

    boolean isConnected();

    /**
     * Each notification arrives here after the attached profile has already handled it.
     */
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Called for every write result, successful or not, before the next queued request starts.
     */
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
