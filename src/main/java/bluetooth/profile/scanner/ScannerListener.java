/*
 * Callbacks of a scan: one call per device seen, or one for a failed start.
 */
package bluetooth.profile.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * Results of Scanner.startScan.
 */
public interface ScannerListener {
    void onScanner(BluetoothDevice device);

    void onScanFail();
}
