/*
 * Callbacks for connection progress: connecting, connected, failed with an error code,
 * disconnected, and device not supported.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

public interface ConnectListener {

    void onConnecting(BluetoothDevice device);

    void onConnectSuccess(BluetoothDevice device);

    void connectFail(BluetoothDevice device,int errorCode);

    void disConnect(BluetoothDevice device);

    void onDeviceNoSupport(BluetoothDevice device);

}
