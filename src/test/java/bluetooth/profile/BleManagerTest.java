/*
 * Checks the BleManager singleton and the Bluetooth stack it builds under Robolectric.
 * freshSingleton clears the static instance before each test, so every test builds its own
 * manager. The tests check three things: build after onDestroy gives back the same manager with a
 * new connection manager; listeners can be added to a connection manager made after the sender;
 * and the scanner reports found devices and a failure while Bluetooth is off.
 */
package bluetooth.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.connect.ConnectControl;
import app.bluetooth.connect.ConnectListener;
import bluetooth.profile.scanner.Scanner;
import bluetooth.profile.scanner.ScannerListener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSingleton() {
        BleManager.instance = null;
    }

    @Test
    public void buildWiresTheStackAgainAfterOnDestroy() {
        BleManager manager = new BleManager.Builder().build(app);
        assertTrue(manager.isAvailable());
        ConnectControl first = manager.getConnectionManager();

        manager.onDestroy();
        BleManager again = new BleManager.Builder().build(app);

        assertSame(manager, again);
        assertFalse(again.isConnected());
        // A new connection manager shows that build wired the stack again instead of keeping the
        // destroyed one.
        assertNotSame(first, again.getConnectionManager());
        assertSame(again.getController(), again.getController());
    }

    @Test
    public void connectionManagerMadeAfterTheSenderTakesListeners() {
        BleManager manager = (BleManager) BleManager.getInstance();
        // The sender is made first, and the test passes if addListener on the connection manager
        // made after it does not throw.
        manager.getSender();
        manager.getConnectionManager().addListener(new ConnectListener() {
            public void onConnecting(BluetoothDevice device) {
            }

            public void onConnectSuccess(BluetoothDevice device) {
            }

            public void connectFail(BluetoothDevice device, int errorCode) {
            }

            public void disConnect(BluetoothDevice device) {
            }

            public void onDeviceNoSupport(BluetoothDevice device) {
            }
        });
    }

    @Test
    public void scannerReportsFoundDevicesAndFailsWhileBluetoothIsOff() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        Scanner scanner = new BleManager.Builder().build(app).getScanner();
        final List<Object> events = new ArrayList<>();
        scanner.addListener(new ScannerListener() {
            public void onScanner(BluetoothDevice device) {
                events.add(device);
            }

            public void onScanFail() {
                events.add("fail");
            }
        });
        BluetoothDevice band = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

        // With the adapter enabled, the single LE scan callback that startScan registered is
        // called by hand to report the device at signal -60.
        adapter.setEnabled(true);
        scanner.startScan();
        adapter.getSingleLeScanCallback().onLeScan(band, -60, new byte[0]);
        scanner.stopScan();
        // stopScan must unregister that callback.
        assertTrue(adapter.getLeScanCallbacks().isEmpty());

        adapter.setEnabled(false);
        // With Bluetooth off, startScan reports onScanFail instead of scanning, which gives the
        // second event.
        scanner.startScan();
        assertEquals(2, events.size());
        assertSame(band, events.get(0));
        assertEquals("fail", events.get(1));
    }
}
