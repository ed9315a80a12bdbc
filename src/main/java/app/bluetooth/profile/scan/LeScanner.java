/*
 * Forwards each LE scan result to a Handler, so the device is matched on the handler's thread
 * rather than in the scan callback. The rssi and scan record are dropped.
 */
package app.bluetooth.profile.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

/**
 * LE scan callback of the reconnect search: every device found goes to the handler as message 2
 * with the device as its object, where ConnectController matches it with the saved band.
 */
public class LeScanner implements BluetoothAdapter.LeScanCallback {
    /**
     * The message's what value, which the receiving handler switches on.
     */
    public static final int MSG_DEVICE_FOUND = 2;

    private final Handler handler;

    public LeScanner(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        handler.obtainMessage(MSG_DEVICE_FOUND, device).sendToTarget();
    }
}
