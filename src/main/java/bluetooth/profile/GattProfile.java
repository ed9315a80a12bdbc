/*
 * Base class for device-specific GATT profiles: a subclass supplies buildRequests, which turns a
 * discovered BluetoothGatt into an ordered queue of setup requests, and reset, which drops its
 * per-connection state. attach stores the owning GattConnection and its context so getConnection
 * and getContext return them; both stay null until attach runs. The data hooks and GATT callbacks
 * do nothing by default, so subclasses override only the events they handle.
 */
package bluetooth.profile;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import java.util.Deque;

public abstract class GattProfile {

    public GattConnection connection;
    public Context context;

    public abstract Deque<GattConnection.GattRequest> buildRequests(BluetoothGatt g);

    public abstract void reset();

    /**
     * Stores the connection and takes the context from it.
     * @param connection
     */
    public void attach(GattConnection connection) {
        // Dereferences the connection at once, so it must not be null.
        this.context = connection.getContext();
        this.connection = connection;
    }

    public void onEvent(String action, int id) {
    }

    public void enqueueData(byte[] data) {
    }

    public void sendData(byte[] data) {

    }

    public GattConnection getConnection() {
        return connection;
    }

    public Context getContext() {
        return context;
    }

    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi) {
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
    }

    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    /**
     * Marked for API level 26, where connection-parameter updates are reported.
     */
    @TargetApi(26)
    public void onConnectionUpdated(int interval, int latency, int timeout) {

    }

    public void onNotificationSent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    public void onStateChange(int state) {
    }


}
