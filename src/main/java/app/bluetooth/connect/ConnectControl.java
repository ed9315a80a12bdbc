/*
 * Declares the operations for connecting to a Bluetooth device, querying or forgetting it, and
 * registering connection listeners.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

public interface ConnectControl {

    void connectDevice(BluetoothDevice device);

    boolean isConnected();

    void forgetDevice();

    BluetoothDevice getConnectedDevice();

    void addListener(ConnectListener listener);

    void removeListener(ConnectListener listener);

}
