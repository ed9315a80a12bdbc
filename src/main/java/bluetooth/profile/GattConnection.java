/*
 * Serialises GATT operations. addRequest appends to the requests deque and starts the queue only
 * when it is idle, and each read or write callback calls nextRequest to start the following
 * request. The busy flag, guarded by the deque's lock, records whether a request is in flight.
 * gattCallback hands each Android callback to the attached profile first and then to the subclass
 * hook, so the profile has seen an event before BleContext reports it. gatt and profile are shared
 * with the subclass and read into locals before each use.
 */
package bluetooth.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;

/**
 * Request queue over a BluetoothGatt: the GATT runs one operation at a time, so each request
 * waits until the callback of the one before has arrived. The callbacks are handed to the attached
 * GattProfile; BleContext adds the connection itself.
 */
public abstract class GattConnection {

    public final Context context;
    /**
     * Written by the subclass and read on callback threads, hence volatile; null while no client
     * is open.
     */
    public volatile BluetoothGatt gatt;
    public volatile GattProfile profile;

    private final Deque<GattRequest> requests = new LinkedList<>();
    /**
     * True from the moment a request is taken until the queue is found empty; read and written
     * only under the requests lock.
     */
    private boolean busy;

    protected GattConnection(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addRequest(GattRequest request) {
        // Adding and claiming the queue happen under one lock, so of two concurrent callers only
        // one goes on to nextRequest.
        synchronized (requests) {
            requests.add(request);
            // A request already in flight will reach this one through its own callback.
            if (busy) {
                return;
            }
            busy = true;
        }
        // Called after the lock is released; nextRequest takes the lock again for each poll.
        nextRequest();
    }

    /**
     * Starts queued requests until one waits for its callback; one that cannot start is skipped.
     * No lock is held while a request runs, as its callback may come on this thread.
     */
    private void nextRequest() {
        while (true) {
            GattRequest request;
            synchronized (requests) {
                request = requests.poll();
                // busy is cleared exactly when the deque is found empty, so a later addRequest
                // starts the queue again.
                busy = request != null;
            }
            if (request == null) {
                // Example: with two queued writes that both start, this runs after the second
                // write's callback, not before it.
                onRequestsDone();
                return;
            }
            // With no client open, each remaining request is polled and dropped, and the loop ends
            // in onRequestsDone.
            BluetoothGatt current = gatt;
            // A request that returns false produces no callback, so the loop must start the next
            // one itself or the queue would stall.
            if (current != null && request.execute(current)) {
                return;
            }
        }
    }

    /**
     * Also resets busy, so the next addRequest starts the queue even if an operation on the old
     * client never called back.
     */
    protected void clearRequests() {
        synchronized (requests) {
            requests.clear();
            busy = false;
        }
    }

    protected abstract void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    protected abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    protected abstract void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    protected abstract void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * The queue ran empty.
     */
    protected abstract void onRequestsDone();

    protected final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            GattProfile p = profile;
            // The profile sees the state change before the subclass, which may call close() and
            // drop it.
            if (p != null) p.onStateChange(newState);
            GattConnection.this.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            GattConnection.this.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            GattProfile p = profile;
            // Failed reads skip the profile but still advance the queue.
            if (p != null && status == BluetoothGatt.GATT_SUCCESS) p.onCharacteristicRead(g, ch);
            nextRequest();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            GattProfile p = profile;
            if (p != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) p.onCharacteristicWrite(g, ch);
                // onNotificationSent runs for every write result, successful or not.
                p.onNotificationSent(g, ch);
            }
            GattConnection.this.onCharacteristicWrite(g, ch, status);
            // The queue advances only after the subclass hook, so its handler sees this write
            // before the next request starts.
            nextRequest();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            GattProfile p = profile;
            if (p != null) p.onCharacteristicChanged(g, ch);
            // Notifications are not queue operations, so they do not advance the queue.
            GattConnection.this.onCharacteristicChanged(g, ch);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            GattProfile p = profile;
            if (p != null && status == BluetoothGatt.GATT_SUCCESS) p.onDescriptorRead(g, descriptor);
            nextRequest();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            GattProfile p = profile;
            if (p != null && status == BluetoothGatt.GATT_SUCCESS) p.onDescriptorWrite(g, descriptor);
            nextRequest();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            GattProfile p = profile;
            // RSSI reads are not queued, so nextRequest is not called here.
            if (p != null && status == BluetoothGatt.GATT_SUCCESS) p.onReadRemoteRssi(g, rssi);
        }

        // Hidden callback of API 26+, reported when the connection parameters change.
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            GattProfile p = profile;
            if (p != null && status == BluetoothGatt.GATT_SUCCESS) p.onConnectionUpdated(interval, latency, timeout);
        }
    };

    /**
     * One GATT operation: enable notifications on a characteristic, or write a value to it.
     */
    public static class GattRequest {
        private static final int NOTIFY = 1;
        private static final int WRITE = 2;

        public final int type;
        public final BluetoothGattCharacteristic characteristic;
        /**
         * Null means the characteristic's own value is used when the request runs.
         */
        public final byte[] value;

        private GattRequest(int type, BluetoothGattCharacteristic characteristic, byte[] value) {
            this.type = type;
            this.characteristic = characteristic;
            this.value = value;
        }

        /**
         * Enables notifications locally and in the characteristic's client configuration
         * descriptor.
         */
        public static GattRequest notifyRequest(BluetoothGattCharacteristic characteristic) {
            return new GattRequest(NOTIFY, characteristic, null);
        }

        /**
         * Writes the value the characteristic holds when the request runs; skipped while it has
         * none.
         */
        public static GattRequest writeRequest(BluetoothGattCharacteristic characteristic) {
            return new GattRequest(WRITE, characteristic, null);
        }

        public static GattRequest writeValueRequest(BluetoothGattCharacteristic characteristic, byte[] value) {
            // The array is cloned, so later changes by the caller do not alter the queued write.
            return new GattRequest(WRITE, characteristic, value.clone());
        }

        public static GattRequest writeRangeRequest(BluetoothGattCharacteristic characteristic, byte[] data, int offset, int length) {
            // Copies length bytes from offset. Example: a 20-byte array with offset 18 and length
            // 4 gives the last two bytes plus two zeros, because copyOfRange pads. A negative
            // offset, or one past the array's end, throws.
            return new GattRequest(WRITE, characteristic, Arrays.copyOfRange(data, offset, offset + length));
        }

        /**
         * Returns true when the operation started and its callback will follow.
         */
        boolean execute(BluetoothGatt gatt) {
            if (type == NOTIFY) {
                // If local enabling fails, the request is skipped before anything is written.
                if (!gatt.setCharacteristicNotification(characteristic, true)) return false;
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(HPlusProfile.CLIENT_CONFIG_UUID);
                // Without the client configuration descriptor the band cannot be told to notify,
                // so the request is skipped.
                if (descriptor == null) return false;
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The result arrives in onDescriptorWrite, which advances the queue.
                return gatt.writeDescriptor(descriptor);
            }
            // A fixed value takes precedence; otherwise the characteristic's current value is
            // written.
            byte[] data = value != null ? value : characteristic.getValue();
            if (data == null) return false;
            // The value is set on the shared characteristic just before the write, because
            // writeCharacteristic sends whatever the characteristic holds.
            characteristic.setValue(data);
            return gatt.writeCharacteristic(characteristic);
        }
    }
}
