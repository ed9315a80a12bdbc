/*
 * Runs the adapter's LE scan with itself as the callback and passes each found device, or a failed
 * start, to every registered listener. setAdapter must come before startScan, because without an
 * adapter every start fails.
 */
package bluetooth.profile.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scanner over BluetoothAdapter's LE scan. A scan that cannot start (no adapter, Bluetooth off,
 * refused) is reported as onScanFail.
 */
public class ScannerImpl implements Scanner, BluetoothAdapter.LeScanCallback {

    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback while the
     * loop keeps walking its own snapshot.
     */
    private final List<ScannerListener> listeners = new CopyOnWriteArrayList<>();
    private BluetoothAdapter adapter;

    public void setAdapter(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void addListener(ScannerListener listener) {
        // Duplicates are ignored, so each listener hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ScannerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void startScan() {
        // Short-circuit order matters: startLeScan is only tried on a present, enabled adapter,
        // and a false result from it also counts as a failure.
        if (adapter == null || !adapter.isEnabled() || !adapter.startLeScan(this)) {
            for (ScannerListener listener : listeners) {
                listener.onScanFail();
            }
        }
    }

    @Override
    public void stopScan() {
        if (adapter != null) adapter.stopLeScan(this);
    }

    /**
     * Stops the scan and drops the listeners (BleManager.onDestroy).
     */
    public void stop() {
        stopScan();
        listeners.clear();
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        for (ScannerListener listener : listeners) {
            listener.onScanner(device);
        }
    }
}
