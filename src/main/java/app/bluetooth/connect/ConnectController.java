/*
 * Drives a single BLE device connection through a BleContext and turns its callbacks into
 * ConnectListener events posted on the main thread. It stores the last fully connected device in
 * SpHelper preferences and reconnects to it, either directly or by LE scan, with a 15-second retry
 * timer. Once services are discovered it starts a write thread and a CommandReceiver. It also
 * streams a list of packet groups and then a flat packet list, one packet per acknowledgement.
 * Each notification on the secondary notify characteristic that echoes the packet's 16-bit
 * byte-sum moves the sender forward or restarts it. init must run before any other method.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import bluetooth.profile.BleContext;
import bluetooth.profile.HPlusProfile;
import app.bluetooth.profile.callback.BleCallback;
import app.bluetooth.profile.progress.ProgressListener;
import app.receiver.CommandReceiver;
import app.receiver.CommandSender;
import app.bluetooth.profile.scan.LeScanner;
import app.util.BinaryUtils;
import app.bluetooth.profile.util.SpHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectController implements ConnectControl, BleCallback {

    private static final String TAG = "IConnectController";

    /**
     * Stays null until init runs; most methods dereference it without checking.
     */
    private BleContext controller;
    private BluetoothAdapter adapter;

    private List<ConnectListener> listeners;

    /**
     * Grouped packets from sendPacketGroups; holds the caller's own list, which
     * sendNextGroupPacket clears once all groups are done.
     */
    private List<List<byte[]>> packetGroups;

    /**
     * Hex checksum of the grouped packet last written; an acknowledgement with status 1 counts
     * only if its bytes 2 and 3 encode the same value.
     */
    private String sentSum;

    private boolean autoReconnect;
    private CommandSender cmdBuilder;

    private WriteThread writeThread;
    private CommandReceiver receiveThread;

    /**
     * Same role as sentSum, but for the flat packet list.
     */
    private String expectedSum;

    /**
     * Set once a direct or scan-found connect is issued; while true, setAutoReconnect does
     * nothing. Only the link-loss and disconnect callbacks clear it.
     */
    private boolean connectAttempted;
    /**
     * True from the moment a scan is scheduled; stops setAutoReconnect from starting a second
     * scan.
     */
    private boolean scanning;
    /**
     * Becomes true only in onServicesDiscovered, not on the raw connect, so isConnected also waits
     * for service discovery.
     */
    private boolean connected;
    /**
     * Index into packetGroups of the group being sent.
     */
    private int groupIndex;
    /**
     * Index into packets of the next flat packet to write; it reaching packets.size() is what ends
     * the transfer.
     */
    private int sendIndex;

    /**
     * Index inside the current group; set to -1 after a group's last packet so the following ack
     * brings it to 0.
     */
    private int packetIndex;
    private int groupCount;

    private BluetoothDevice connectedDevice;

    /**
     * Filled by scanForSavedDevice; handler case 2 connects only to a scanned device whose address
     * and name both match these two fields.
     */
    private String savedAddress;

    private String savedName;

    /**
     * Acknowledged packets across both phases; with totalPackets it gives the percentage sent to
     * progressListener.
     */
    private int doneCount;

    private List<byte[]> packets;

    private int totalPackets;

    private LeScanner scanner;

    private ProgressListener progressListener;

    /**
     * Runs on the main looper, so listener callbacks and delayed reconnect work are all run on the
     * main thread. The same handler is given to the scanner and the CommandReceiver.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 1 triggers another write on the write thread, if one is running.
                case 1:
                    if (writeThread != null) {
                        writeThread.sendNext();
                    }
                    break;
                // What 2 carries a BluetoothDevice in msg.obj, found while scanning.
                case 2:
                    final BluetoothDevice devicex = (BluetoothDevice) msg.obj;
                    String log = "reconnect = " + savedAddress + " ; find device = " + devicex.getAddress();

                    // Once connected, any further scan results only stop the scan; the match below
                    // still runs.
                    if (isConnected()) {
                        scanning = false;
                        adapter.stopLeScan(scanner);
                    }

                    // getName() may be null for a scanned device, so the null check comes first.
                    if (devicex.getAddress().equals(savedAddress) && devicex.getName() != null && devicex.getName().equals(savedName)) {
                        adapter.stopLeScan(scanner);
                        controller.connect(devicex);
                        scanning = false;
                        connectAttempted = true;

                        // If neither connect callback removes it within 15 s, retryRunnable tears
                        // the link down and tries again.
                        handler.postDelayed(retryRunnable, 15000);
                    }
                    break;
            }
        }
    };

    /**
     * Disconnects and closes the GATT client, then re-runs setAutoReconnect with the current flag.
     * onDeviceConnected and onServicesDiscovered cancel it once a connection succeeds.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (controller != null) {
                controller.disconnect();
                controller.close();
            }
            setAutoReconnect(autoReconnect);
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (controller != null) {
                controller.disconnect();
                controller.close();
            }
            setAutoReconnect(autoReconnect);
        }
    };

    /**
     * Must be called before any other method: it creates the listener list and the scanner, and
     * stores the collaborators.
     */
    public void init(BleContext bleController, CommandSender cmdBuilder, BluetoothAdapter adapter) {
        controller = bleController;
        this.adapter = adapter;

        this.cmdBuilder = cmdBuilder;
        listeners = new CopyOnWriteArrayList<>();

        scanner = new LeScanner(handler);
    }

    /**
     * Silently ignores a null device or one whose address or name is empty. Unlike auto-reconnect,
     * it sets no connectAttempted flag and no retry timer.
     */
    @Override
    public void connectDevice(final BluetoothDevice device) {
        adapter.isEnabled();

        if (device == null) {
            return;
        }

        if (TextUtils.isEmpty(device.getAddress())) {
            return;
        }

        if (TextUtils.isEmpty(device.getName())) {
            return;
        }

        if (controller != null) {
            controller.connect(device);
        }
    }

    /**
     * Besides dropping the link, it sets pre_disconnect to true and blanks the saved address and
     * name, so neither setAutoReconnect nor scanForSavedDevice reconnects. Only a later
     * onServicesDiscovered clears the flag.
     */
    @Override
    public void forgetDevice() {
        if (controller != null) {
            controller.disconnect();
            controller.close();

            SpHelper.getInstance(controller.getContext()).put("pre_disconnect", true);

            SpHelper.getInstance(controller.getContext()).put("pre_device_address", "");

            SpHelper.getInstance(controller.getContext()).put("pre_device_name", "");
        }
    }

    /**
     * Each thread is created only if absent, so repeated service discovery does not start
     * duplicates; stopThreads nulls them so the next connection gets fresh ones.
     */
    private void startThreads() {
        if (writeThread == null) {
            // The BleContext's profile must be an HPlusProfile, or this cast throws
            // ClassCastException.
            writeThread = new WriteThread((HPlusProfile) controller.getProfile());
            writeThread.start();
        }

        if (receiveThread == null) {
            receiveThread = new CommandReceiver(controller, cmdBuilder, handler);
            receiveThread.start();
        }
    }

    public BleCallback asController() {
        return this;
    }

    /**
     * Records the device but does not set connected; that waits for service discovery.
     */
    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        String log = "onDeviceConnected = " + device.getAddress();

        connectedDevice = device;

        if (handler != null) handler.removeCallbacks(retryRunnable);
    }

    /**
     * Treats the link as usable from here: it cancels both pending timeout runnables, starts the
     * worker threads and saves this device for auto-reconnect.
     */
    @Override
    public void onServicesDiscovered(final BluetoothDevice device) {
        String log = "onServicesDiscovered = " + device.getAddress();
        connected = true;

        if (handler != null) handler.removeCallbacks(retryRunnable);

        if (handler != null) handler.removeCallbacks(timeoutRunnable);

        startThreads();

        // Clearing pre_disconnect undoes a previous forgetDevice, so this device becomes the
        // reconnect target.
        SpHelper.getInstance(controller.getContext()).put("pre_disconnect", false);

        SpHelper.getInstance(controller.getContext()).put("pre_device_address", device.getAddress());

        SpHelper.getInstance(controller.getContext()).put("pre_device_name", device.getName());

        // Listeners are notified on the main looper rather than on the callback's own thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (ConnectListener listener : listeners) {
                        listener.onConnectSuccess(device);
                    }
                }
            }
        });

        // The initial command sequence (time, device info, battery, settings) starts 500 ms after
        // discovery, once cmdBuilder is marked connected.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cmdBuilder.setConnected(true);

                cmdBuilder.syncTime();
                cmdBuilder.requestDeviceInfo();

                cmdBuilder.requestBattery();

                cmdBuilder.requestSettings();
            }
        }, 500);
    }

    @Override
    public void onBonded(BluetoothDevice device) {

    }

    /**
     * Quits both workers and drops the references, so writes and receives stop until the next
     * connection.
     */
    private void stopThreads() {
        if (writeThread != null) {
            writeThread.quit();
            writeThread = null;
        }

        if (receiveThread != null) {
            receiveThread.quit();
            receiveThread = null;
        }
    }

    @Override
    public boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device) {
        return false;
    }

    /**
     * Unlike onDeviceDisconnected, this keeps connectedDevice and leaves the transfer counters as
     * they are.
     */
    @Override
    public void onLinkLossOccurred(final BluetoothDevice device) {

        String log = "connection lost = " + device.getAddress();

        connectAttempted = false;
        scanning = false;
        connected = false;

        stopThreads();

        // The reconnect runs 1 s later; it first cancels any pending retry so that two reconnect
        // paths don't overlap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.removeCallbacks(retryRunnable);
                setAutoReconnect(autoReconnect);
            }
        }, 1000);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (ConnectListener listener : listeners) {
                        listener.disConnect(device);
                    }
                }
            }
        });
    }

    /**
     * Clears every connection flag and the transfer counters, so an interrupted transfer cannot
     * resume on the next connection.
     */
    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        String log = "onDeviceDisconnected = " + device.getAddress();

        connectAttempted = false;
        scanning = false;
        connected = false;
        connectedDevice = null;

        stopThreads();

        resetState();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.removeCallbacks(retryRunnable);
                setAutoReconnect(autoReconnect);
            }
        }, 1000);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (ConnectListener listener : listeners) {
                        listener.disConnect(device);
                    }
                }
            }
        });
    }

    /**
     * Clears the grouped-transfer position and the progress counters; the flat-list position
     * (sendIndex, packets) is left alone.
     */
    private void resetState() {
        groupIndex = 0;
        packetIndex = 0;
        groupCount = 0;
        sentSum = "";

        doneCount = 0;
        totalPackets = 0;

        groupIndex = 0;
        packetIndex = 0;
        groupCount = 0;
        sentSum = "";
    }

    /**
     * Does nothing unless auto-reconnect is on, no connection exists and the device has not been
     * forgotten. It loads the saved address and name into the fields that handler case 2 matches
     * against.
     */
    @Override
    public void scanForSavedDevice() {
        if (!autoReconnect) {
            return;
        }

        if (isConnected()) {
            return;
        }

        Boolean forgotten = (Boolean) SpHelper.getInstance(controller.getContext()).get("pre_disconnect", false);

        if (forgotten) {
            return;
        }

        savedAddress = (String) SpHelper.getInstance(controller.getContext()).get("pre_device_address", "");

        savedName = (String) SpHelper.getInstance(controller.getContext()).get("pre_device_name", "");

        // The scan starts after 1 s, but scanning is set at once, so setAutoReconnect calls in
        // between return early.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.startLeScan(scanner);
            }
        }, 1000);

        scanning = true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {

    }

    @Override
    public void onBatteryValueReceived(BluetoothDevice device, int value) {

    }

    /**
     * Drops the link and reports errorCode to every listener via connectFail.
     */
    @Override
    public void onError(final BluetoothDevice device, String message, final int errorCode) {
        controller.disconnect();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (ConnectListener listener : listeners) {
                        listener.connectFail(device, errorCode);
                    }
                }
            }
        });
    }

    /**
     * Notifications on SECONDARY_NOTIFY_UUID are transfer acknowledgements or receiver frames;
     * values from any other characteristic go to the receive thread only if one is running.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(HPlusProfile.SECONDARY_NOTIFY_UUID)) {

            byte[] dataBuf = characteristic.getValue();

            if (dataBuf == null || dataBuf.length <= 0) {
                return;
            }

            // First byte 0xF1 acknowledges a packet from the flat list; byte 2 and 3 echo its
            // checksum and byte 4 is the status.
            if ((dataBuf[0] & 0xFF) == 0xF1) {
                int type = dataBuf[1];

                String sum2 = BinaryUtils.toHex(new byte[]{dataBuf[2], dataBuf[3]});

                int statuus = dataBuf[4];

                // Status 1 advances only when the echoed checksum equals expectedSum; status 3
                // restarts the list from packet 0 whether or not it matches.
                if (sum2.equals(expectedSum)) {

                    if (statuus == 1) {
                        sendIndex++;

                        sentSum = "";

                        doneCount++;

                        // Example: 3 acknowledged of 8 total gives 1.0f * 3 / 8 * 100 = 37.5,
                        // truncated to 37.
                        int progress = (int) (1.0f * doneCount / totalPackets * 100f);

                        if (progressListener != null) {
                            progressListener.onProgress(progress);
                        }

                        // sendNextPacket queues the next packet, or finishes if none remain;
                        // sendNext then asks the write thread to send.
                        sendNextPacket();

                        if (writeThread != null) writeThread.sendNext();

                    } else if (statuus == 3) {
                        // Status 3 restarts the flat list from its first packet.
                        sendIndex = 0;

                        sentSum = "";

                        sendNextPacket();

                        if (writeThread != null) writeThread.sendNext();
                    }
                } else {

                    if (statuus == 3) {
                        sendIndex = 0;

                        sentSum = "";

                        sendNextPacket();

                        if (writeThread != null) writeThread.sendNext();
                    }
                }

                return;
            }

            // Frames starting with 0xF5 or 0xF6 go to the receiver, which is started here if
            // service discovery has not done so yet.
            if ((dataBuf[0] & 0xFF) == 0xF5 || (dataBuf[0] & 0xFF) == 0xF6) {
                if (receiveThread == null) {
                    receiveThread = new CommandReceiver(controller, cmdBuilder, handler);
                    receiveThread.start();
                }

                receiveThread.receive(dataBuf);
                return;
            }

            // Any other first byte is an acknowledgement for a grouped packet; here the status is
            // in byte 1 and the progress code in byte 4.
            int type = dataBuf[0];

            int statuus = dataBuf[1];

            String sum = BinaryUtils.toHex(new byte[]{dataBuf[2], dataBuf[3]});

            int groupProgress = dataBuf[4] & 0xFF;

            if (sum.equals(sentSum)) {

                // Progress code 1 with a matching checksum moves to the next packet; after a
                // group's last packet, packetIndex goes from -1 to 0 in the next group.
                if (groupProgress == 1) {

                    packetIndex++;

                    doneCount++;

                    int progress = (int) (1.0f * doneCount / totalPackets * 100f);

                    if (progressListener != null) {
                        progressListener.onProgress(progress);
                    }

                    sentSum = "";

                    sendNextGroupPacket();

                    if (writeThread != null) writeThread.sendNext();

                } else if (groupProgress == 3) {
                    // Code 3 restarts from packet 0 of the group groupIndex now points to, which
                    // is the next group if the previous write ended a group.
                    packetIndex = 0;

                    sentSum = "";

                    sendNextGroupPacket();

                    if (writeThread != null) writeThread.sendNext();
                }

            } else {
                if (groupProgress == 3) {
                    packetIndex = 0;

                    sentSum = "";

                    sendNextGroupPacket();

                    if (writeThread != null) {
                        writeThread.sendNext();
                    }
                }
            }

        } else {
            if (receiveThread != null) {
                receiveThread.receive(characteristic.getValue());
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    /**
     * listeners is a CopyOnWriteArrayList, so the posted loops iterate a snapshot and a listener
     * may add or remove itself during a callback. Both methods dereference listeners, so they need
     * init first and cannot be used after release.
     */
    @Override
    public void addListener(ConnectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ConnectListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onDeviceNotSupported(final BluetoothDevice device) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (ConnectListener listener : listeners) {
                        listener.onDeviceNoSupport(device);
                    }
                }
            }
        });
    }

    @Override
    public void onDeviceConnecting(final BluetoothDevice device) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (ConnectListener listener : listeners) {
                        listener.onConnecting(device);
                    }
                }
            }
        });
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {

    }

    /**
     * Stores the flag and, if it is on and the link is not connected, tries to reconnect to the
     * saved device. No attempt is made if one is already pending, a scan is running, the device
     * was forgotten, Bluetooth is off, or a saved address or name is missing.
     */
    public void setAutoReconnect(boolean flag) {
        autoReconnect = flag;

        if (autoReconnect) {
            //if not connected to BLE,then try to connect
            if (controller.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
                // pre_disconnect is true after forgetDevice and false after a successful
                // discovery.
                boolean forgotten = (Boolean) SpHelper.getInstance(controller.getContext()).get("pre_disconnect", false);

                //check if attempted
                if (connectAttempted) {
                    return;
                }

                //check if scanning
                if (scanning) {
                    return;
                }

                if (!forgotten) {

                    String address = (String) SpHelper.getInstance(controller.getContext()).get("pre_device_address", "");

                    String name = (String) SpHelper.getInstance(controller.getContext()).get("pre_device_name", "");

                    // Any exception from the Bluetooth calls below is printed and dropped, so an
                    // attempt that fails here leaves the flags unchanged.
                    try {
                        //if bluetooth not open,return
                        if (!adapter.isEnabled()) {
                            return;
                        }

                        if (controller.getConnectionState() == BluetoothProfile.STATE_CONNECTING) {
                            return;
                        }

                        if (controller.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                            return;
                        }

                        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name)) {

                            // getRemoteDevice builds a device object from the address; its name
                            // can still be empty if it has not been seen recently.
                            BluetoothDevice device = adapter.getRemoteDevice(address);

                            // Without a known name the saved device is found by scanning; with
                            // one, connect is called directly.
                            if (TextUtils.isEmpty(device.getName())) {
                                scanForSavedDevice();
                            } else {

                                controller.connect(device);

                                // Same 15-second retry as a connect made from a scan result.
                                handler.postDelayed(retryRunnable, 15 * 1000);

                                connectAttempted = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * setPackets must be called first for the flat list to count toward progress. Example: 5 flat
     * packets plus groups of 3 and 4 give totalPackets 12. Only the first grouped packet is
     * written here; each matching acknowledgement sends the next.
     */
    public void sendPacketGroups(List<List<byte[]>> packets, ProgressListener listener) {

        progressListener = listener;

        packetGroups = packets;

        totalPackets = this.packets == null ? 0 : this.packets.size();
        for (List<byte[]> group : packets) totalPackets += group.size();

        groupIndex = 0;
        packetIndex = 0;
        groupCount = 0;
        sentSum = "";

        sendNextGroupPacket();

        if (listener != null) {
            listener.onStart();
        }
    }

    public void setPackets(List<byte[]> packets, ProgressListener listener) {

        progressListener = listener;

        this.packets = packets;

        sendIndex = 0;

        expectedSum = "";
    }

    /**
     * Writes the packet at groupIndex/packetIndex and records its checksum; after all groups it
     * moves on to the flat list.
     */
    private void sendNextGroupPacket() {
        if (packetGroups != null && packetGroups.size() > 0 && groupIndex <= packetGroups.size() - 1) {
            groupCount = packetGroups.size();

            List<byte[]> group = packetGroups.get(groupIndex);

            if (group != null && group.size() > 0 && packetIndex <= group.size() - 1) {
                byte[] packet = group.get(packetIndex);

                // Checksum is the sum of unsigned bytes, truncated to 16 bits. Example: {0x01,
                // 0xFF, 0x10} gives 1 + 255 + 16 = 272 = 0x0110, encoded as bytes 0x01 and 0x10.
                // Three hundred 0xFF bytes give 76500 = 0x12AD4, whose low 16 bits give 0x2A and
                // 0xD4.
                int sum = 0;
                for (int i = 0; i < packet.length; i++) {
                    sum += packet[i] & 0xFF;
                }

                sentSum = BinaryUtils.toHex(new byte[]{(byte) (sum >> 8), (byte) sum});

                if (writeThread != null) writeThread.write(packet, 1);

                //already finished current group
                if (packetIndex == group.size() - 1) {
                    groupIndex++;

                    packetIndex = -1;//becomes 0 after the next ack
                }
            }

            //already finished all groups
            if (groupCount == groupIndex) {
                //then send the single packet list
                sendNextPacket();
            }
        } else {
            // Reached once groupIndex passes the last group or there are no groups: it clears the
            // caller's list and resets the grouped-transfer position.
            if (packetGroups != null) {
                packetGroups.clear();
            }

            groupIndex = 0;
            packetIndex = 0;
            groupCount = 0;
            sentSum = "";
        }
    }

    /**
     * Writes packets[sendIndex] and records its checksum. Finish fires on the call after the last
     * acknowledgement: with 2 packets, the first ack makes sendIndex 1 and writes packet 1, the
     * second makes it 2 and reports 100 and onFinish.
     */
    private void sendNextPacket() {
        if (packets != null && packets.size() > 0 && sendIndex <= packets.size() - 1) {
            byte[] packet = packets.get(sendIndex);

            int sum = 0;
            for (int i = 0; i < packet.length; i++) {
                sum += packet[i] & 0xFF;
            }

            expectedSum = BinaryUtils.toHex(new byte[]{(byte) (sum >> 8), (byte) sum});

            if (writeThread != null) writeThread.write(packet, 1);
        }

        // A null list finishes at once, so with no flat packets the transfer ends as soon as the
        // groups are done.
        if (packets == null || sendIndex == packets.size()) {
            if (progressListener != null) {
                progressListener.onProgress(100);

                progressListener.onFinish();
            }
            doneCount = 0;
            totalPackets = 0;
        }
    }

    /**
     * Removes every pending runnable and message and drops the listeners; afterwards addListener
     * and removeListener cannot be used.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        listeners = null;
    }
}
