/*
 * Drives one GATT service identified by SERVICE_UUID: isSupported checks for the service and its
 * primary notify and write characteristics, buildRequests caches the characteristics and returns
 * the setup requests, and two send paths push bytes to the device. enqueueData puts data on
 * pendingPackets and hands one packet at a time to the connection, with onNotificationSent
 * releasing the next. sendData queues every write to the secondary characteristic at once. Both
 * paths split data into PACKET_SIZE chunks only when the target characteristic lacks the write
 * property; reset clears the cached characteristics and the queue.
 */
package bluetooth.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class HPlusProfile extends GattProfile {


    public final static String ACTION_DATA_RECEIVED = "HPlusProfile.BROADCAST_DATA_RECEIVED";

    public final static String EXTRA_DATA = "HPlusProfile.EXTRA_DATA";

    /**
     * Chunk length in bytes when data is split: a 45-byte payload becomes chunks of 20, 20 and 5.
     */
    public static final int PACKET_SIZE = 20;

    public final static UUID SERVICE_UUID = UUID.fromString("14701820-620a-3973-7c78-9cfff0876abd");

    /**
     * Set by buildRequests and cleared by reset; the secondary pair stays null when the service
     * lacks it.
     */
    public BluetoothGattCharacteristic writeCharacteristic;

    public BluetoothGattCharacteristic notifyCharacteristic;

    public BluetoothGattCharacteristic secondaryWrite;

    public BluetoothGattCharacteristic secondaryNotify;


    /**
     * Only the primary notify and write characteristics are required; the secondary pair is
     * optional.
     */
    public static boolean isSupported(BluetoothGatt gatt) {
        // checking the API services
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null) {
            return false;
        }
        // check characteristics

        if (service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID) == null) {
            return false;
        }
        if (service.getCharacteristic(WRITE_CHARACTERISTIC_UUID) == null) return false;
        return true;
    }

    public final static UUID WRITE_CHARACTERISTIC_UUID = UUID
            .fromString("14702856-620a-3973-7c78-9cfff0876abd");

    public final static UUID NOTIFY_CHARACTERISTIC_UUID = UUID
            .fromString("14702853-620a-3973-7c78-9cfff0876abd");

    public final static UUID SECONDARY_WRITE_UUID = UUID.
            fromString("14701831-620a-3973-7c78-9cfff0876abd");
    public final static UUID SECONDARY_NOTIFY_UUID = UUID.
            fromString("14701830-620a-3973-7c78-9cfff0876abd");

    public static final UUID CLIENT_CONFIG_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * Read and changed while holding the profile's monitor, except in reset.
     */
    public Queue<byte[]> pendingPackets = new LinkedList<byte[]>();

    /**
     * True from the moment a packet is handed to the connection until onNotificationSent runs.
     */
    public boolean writeInProgress = false;

    public boolean ready = false;

    @Override
    public Deque<GattConnection.GattRequest> buildRequests(BluetoothGatt gatt) {
        // Expects the service and both primary characteristics to exist, as isSupported checks;
        // otherwise the calls below dereference null.
        BluetoothGattService service = gatt.getService(SERVICE_UUID);

        notifyCharacteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        writeCharacteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        secondaryNotify = service.getCharacteristic(SECONDARY_NOTIFY_UUID);
        secondaryWrite = service.getCharacteristic(SECONDARY_WRITE_UUID);

        // Each test is true only when the PROPERTY_WRITE bit is set in the characteristic's
        // property mask.
        boolean test1 = (writeCharacteristic.getProperties() &
                BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
        boolean test2 = false;
        if (secondaryWrite != null) {
            test2 = (secondaryWrite.getProperties() &
                    BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
        }
        // The primary write characteristic is set to acknowledged writes and the secondary one to
        // writes without response.
        if (test1) {
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
        if (test2) {
            secondaryWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }
        Deque<GattConnection.GattRequest> requests = new LinkedList<>();
        // Requests run in insertion order: primary notify, primary write, then the secondary ones
        // when present.
        requests.add(GattConnection.GattRequest.notifyRequest(notifyCharacteristic));
        requests.add(GattConnection.GattRequest.writeRequest(writeCharacteristic));
        if (secondaryNotify != null) requests.add(GattConnection.GattRequest.notifyRequest(secondaryNotify));
        if (secondaryWrite != null) requests.add(GattConnection.GattRequest.writeRequest(secondaryWrite));
        return requests;
    }


    /**
     * Callers already hold the monitor, and Java locks are re-entrant, so this block does not
     * block them; on an empty queue it does nothing and leaves writeInProgress unchanged.
     */
    private void sendNextPacket() {
        // Locks the profile, the same lock enqueueData and onNotificationSent hold.
        synchronized (this) {
            byte[] nextPacket = pendingPackets.peek();
            if (nextPacket != null) {
                nextPacket = pendingPackets.poll();
                ready = false;
                // The write type is forced back to acknowledged writes before every packet.
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                writeCharacteristic.setValue(nextPacket);
                final BluetoothGattCharacteristic ch = writeCharacteristic;
                // Remaining packets are sent from onNotificationSent.
                writeInProgress = true;

                getConnection().addRequest(GattConnection.GattRequest.writeValueRequest(ch, nextPacket));

                // Pauses about one millisecond while still holding the lock, so a concurrent
                // enqueueData or onNotificationSent waits at least that long.
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public synchronized void enqueueData(byte[] data) {
        // Data passed before buildRequests or after reset is dropped without notice.
        if (writeCharacteristic == null) {
            return;
        }
        if (data != null) {
            boolean writable = (writeCharacteristic.getProperties() &
                    BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            // With the write property set, the whole payload is queued as one packet whatever its
            // length.
            if (writable) {
                pendingPackets.add(data);
            } else {
                // A payload shorter than 20 bytes goes as one packet; exactly 20 bytes takes the
                // split branch and also yields one chunk, since remain is 0.
                if (data.length < PACKET_SIZE) {
                    pendingPackets.add(data);
                } else {
                    // Split it in packet Size
                    final int numPackets = data.length / PACKET_SIZE;
                    // For 45 bytes, numPackets is 2 and remain is 5, so chunks cover bytes 0 to
                    // 19, 20 to 39 and 40 to 44.
                    final int remain = data.length % PACKET_SIZE;

                    for (int i = 0; i < numPackets; ++i) {
                        byte[] chunk = new byte[PACKET_SIZE];
                        System.arraycopy(data, i * PACKET_SIZE, chunk, 0, PACKET_SIZE);
                        pendingPackets.add(chunk);
                    }
                    if (remain != 0) {
                        byte[] chunk = new byte[remain];
                        System.arraycopy(data, numPackets * PACKET_SIZE, chunk, 0, remain);
                        pendingPackets.add(chunk);
                    }
                }
            }

            // Sending starts here only when idle; otherwise the new packets wait for
            // onNotificationSent.
            if (!writeInProgress) sendNextPacket();
        }
    }


    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void sendData(byte[] data) {
        if (secondaryWrite == null) {
            return;
        }
        // Unlike enqueueData there is no queue or pacing here: every request is handed to the
        // connection immediately.
        if (data != null) {
            boolean writable = (secondaryWrite.getProperties() &
                    BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            if (writable) {
                secondaryWrite.setValue(data);
                getConnection().addRequest(GattConnection.GattRequest.writeRangeRequest(secondaryWrite, data, 0, data.length));
            } else {
                if (data.length < PACKET_SIZE) {
                    secondaryWrite.setValue(data);
                    getConnection().addRequest(GattConnection.GattRequest.writeRangeRequest(secondaryWrite, data, 0, data.length));
                } else {
                    // Split it in packet Size
                    final int numPackets = data.length / PACKET_SIZE;
                    final int remain = data.length % PACKET_SIZE;

                    for (int i = 0; i < numPackets; ++i) {
                        byte[] chunk = new byte[PACKET_SIZE];
                        System.arraycopy(data, i * PACKET_SIZE, chunk, 0, PACKET_SIZE);
                        // Each chunk becomes its own write request, queued in order.
                        getConnection().addRequest(GattConnection.GattRequest.writeValueRequest(secondaryWrite, chunk));
                    }
                    if (remain != 0) {
                        byte[] chunk = new byte[remain];
                        System.arraycopy(data, numPackets * PACKET_SIZE, chunk, 0, remain);
                        getConnection().addRequest(GattConnection.GattRequest.writeValueRequest(secondaryWrite, chunk));
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        notifyCharacteristic = null;
        writeCharacteristic = null;
        secondaryNotify = null;
        secondaryWrite = null;
        // With the queue empty and writeInProgress false, the next enqueueData after buildRequests
        // starts sending at once.
        pendingPackets.clear();
        writeInProgress = false;
    }

    @Override
    public synchronized void onNotificationSent(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic) {
        // Runs for any characteristic the callback reports, since the argument is not checked;
        // when the queue is empty, writeInProgress simply stays false.
        writeInProgress = false;
        sendNextPacket();
    }

}
