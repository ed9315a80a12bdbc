/*
 * Drives one GATT connection through its life. connect closes any earlier client and calls
 * connectGatt. The state-change callback starts service discovery, and onServicesDiscovered
 * attaches the matched HPlusProfile and queues its setup requests. onRequestsDone reports
 * readiness once the queue first runs empty. userDisconnect and the earlier connection state tell
 * a requested disconnect, a link loss and a failed attempt apart. The state fields are volatile
 * because GATT callbacks arrive on a different thread from the public methods' callers.
 */
package bluetooth.profile;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Deque;

import app.bluetooth.profile.callback.BleCallback;

/**
 * GATT client of one band: connects, discovers the services, matches them with a profile
 * (GattProfileFactory), queues the profile's setup requests and reports every step to the
 * BleCallback. Commands go to the band through getWriter().
 */
public class BleContext extends GattConnection {

    /**
     * Sends one frame to the band.
     */
    public interface Writer {
        void write(byte[] data);
    }

    private final BleCallback callback;
    private volatile BluetoothDevice device;
    private volatile int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Set by disconnect() and cleared by connect(); it decides how a later drop is reported.
     */
    private volatile boolean userDisconnect;
    /**
     * Limits onDeviceReady to one report per attached profile; later times the queue runs empty
     * are ignored.
     */
    private volatile boolean readyReported;

    /**
     * Queues the frame on the profile's primary write characteristic.
     */
    private final Writer writer = new Writer() {
        @Override
        public void write(byte[] data) {
            // Read once into a local, so a concurrent close() cannot null it between the check and
            // the call.
            GattProfile p = profile;
            if (p != null) p.enqueueData(data);
        }
    };

    public BleContext(Context context, BleCallback callback) {
        super(context);
        this.callback = callback;
    }

    public void connect(BluetoothDevice device) {
        // Closing first means reusing this object for a new device never leaves two GATT clients
        // open.
        close();
        this.device = device;
        userDisconnect = false;
        connectionState = BluetoothProfile.STATE_CONNECTING;
        callback.onDeviceConnecting(device);
        // autoConnect false asks for a direct connection; the result arrives in
        // onConnectionStateChange.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        BluetoothGatt current = gatt;
        // With no client there is nothing to disconnect, and no callback follows.
        if (current == null) return;
        userDisconnect = true;
        // Only a live link reports onDeviceDisconnecting. A pending connect is cancelled without
        // it and later ends in onDeviceDisconnected.
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            connectionState = BluetoothProfile.STATE_DISCONNECTING;
            callback.onDeviceDisconnecting(device);
        }
        current.disconnect();
    }

    /**
     * Frees the GATT client and drops the profile and any request not yet sent.
     */
    public void close() {
        BluetoothGatt current = gatt;
        // gatt is nulled before close, so nextRequest, which reads gatt, starts no more requests
        // on the closed client.
        gatt = null;
        if (current != null) current.close();
        clearRequests();
        GattProfile p = profile;
        profile = null;
        if (p != null) p.reset();
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    public void release() {
        // close() runs straight after and does not wait for the disconnect to complete.
        disconnect();
        close();
    }

    public GattProfile getProfile() {
        return profile;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Connected with a supported profile: frames written now are sent after the setup requests.
     */
    public boolean isReady() {
        return connectionState == BluetoothProfile.STATE_CONNECTED && profile != null;
    }

    public Writer getWriter() {
        // Null until a profile is attached, so callers must check it. The returned writer checks
        // profile again on each write, since close() may drop it later.
        return profile == null ? null : writer;
    }

    @Override
    protected void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        // A successful connect starts discovery; any other status with a non-disconnected state is
        // ignored.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            connectionState = BluetoothProfile.STATE_CONNECTED;
            callback.onDeviceConnected(device);
            g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Read before close(), which resets the state to disconnected.
            boolean wasConnected = connectionState == BluetoothProfile.STATE_CONNECTED;
            close();
            if (userDisconnect) {
                callback.onDeviceDisconnected(device);
            } else if (wasConnected) {
                callback.onLinkLossOccurred(device);
            } else {
                // The link dropped before ever connecting, so the attempt is reported as failed
                // with the GATT status.
                callback.onError(device, "connection failed", status);
            }
        }
    }

    @Override
    protected void onServicesDiscovered(BluetoothGatt g, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // The link stays up after a failed discovery; only the error is reported.
            callback.onError(device, "service discovery failed", status);
            return;
        }
        HPlusProfile found = GattProfileFactory.createProfile(g);
        if (found == null) {
            callback.onDeviceNotSupported(device);
            // disconnect() sets userDisconnect, so this drop is later reported as
            // onDeviceDisconnected, not as a link loss.
            disconnect();
            return;
        }
        // The profile is attached before it is published, so gattCallback never hands events to an
        // unattached profile.
        found.attach(this);
        readyReported = false;
        profile = found;
        Deque<GattRequest> setup = found.buildRequests(g);
        // Reported after the profile is set and before any setup request is queued.
        callback.onServicesDiscovered(device);
        for (GattRequest request : setup) {
            // The first addRequest starts the queue; the rest wait behind it.
            addRequest(request);
        }
    }

    @Override
    protected void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
        callback.onCharacteristicChanged(g, characteristic);
    }

    @Override
    protected void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        callback.onCharacteristicWrite(g, characteristic, status);
    }

    @Override
    protected void onRequestsDone() {
        // isReady rules out an empty queue after close(), when no profile is left to report.
        if (!readyReported && isReady()) {
            readyReported = true;
            callback.onDeviceReady(device);
        }
    }
}
