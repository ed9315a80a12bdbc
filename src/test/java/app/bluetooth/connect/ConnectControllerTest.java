/*
 * Drives ConnectController against a BandStandIn under Robolectric, wired through a BleContext and
 * a CommandSender the way Stack joins them. Each test builds a fresh Stack and connects by running
 * the main looper until discovery has happened. It then checks the bytes the band receives: its
 * primary list written, and its secondary list secondaryWritten, read through awaitSecondary.
 * Replies from the band go in through notify and ack, which turn int arguments into a byte frame.
 * Some results arrive without the main looper's help, so tests either await them or poll with
 * short sleeps while idling the looper.
 */
package app.bluetooth.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.bluetooth.profile.progress.ProgressListener;
import app.bluetooth.profile.util.SpHelper;
import app.receiver.CommandSender;
import band.BandStandIn;
import bluetooth.profile.BleContext;
import bluetooth.profile.HPlusProfile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class ConnectControllerTest {

    /** The parts joined as BleManager joins them, for the band stand-in. */
    static class Stack {
        final BandStandIn band = new BandStandIn("00:11:22:33:44:55", "HPlus");
        final ConnectController controller = new ConnectController();
        final BleContext context = new BleContext(RuntimeEnvironment.getApplication(), controller.asController());
        final CommandSender sender = new CommandSender();

        /**
         * The sender gets its connection before init hands it to the controller, and the
         * controller is given the platform default adapter, which Robolectric shadows.
         */
        Stack() {
            sender.setConnection(context);
            controller.init(context, sender, BluetoothAdapter.getDefaultAdapter());
        }

        /** Connects to the band and lets the BleContext discover its service. */
        ShadowBluetoothGatt connect() {
            context.connect(band.device);
            // Idling runs what the connection queued on the main looper, so connect() returns with
            // discovery done, as the first test checks right away.
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(band.gatt);
        }
    }

    @Test
    public void afterDiscoveryTheBandGetsTheSyncCommandsOnThePrimaryChannel() {
        Stack band = new Stack();
        band.connect();
        assertTrue(band.controller.isConnected());
        assertTrue(band.context.getProfile() instanceof HPlusProfile);

        // Advancing the clock 500 ms lets delayed posts run; by then exactly six commands must
        // have gone out on the primary channel, in this order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        assertEquals(6, band.band.written.size());
        assertArrayEquals(new byte[]{0x4F, 0x5A}, band.band.written.get(0));
        // The date command carries the year as high byte then low byte, then the month plus one
        // because Calendar.MONTH counts from zero, then the day of the month.
        assertArrayEquals(new byte[]{0x08, (byte) (year >> 8), (byte) year,
                (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH)}, band.band.written.get(1));
        // Only the leading byte of the third command is checked.
        assertEquals(0x09, band.band.written.get(2)[0]);
        assertArrayEquals(new byte[]{0x4D}, band.band.written.get(3));
        assertArrayEquals(new byte[]{0x5B, 0x5A}, band.band.written.get(4));
        assertArrayEquals(new byte[]{0x52}, band.band.written.get(5));
    }

    @Test
    public void packetGroupAdvancesOnASuccessAckAndRestartsOnStatus3() throws Exception {
        Stack band = new Stack();
        ShadowBluetoothGatt gatt = band.connect();
        byte[] p0 = {0x10, 0x01, (byte) 0xF0};
        byte[] p1 = {0x10, 0x02};
        byte[] p2 = {0x10, 0x03};
        final List<Integer> progress = new ArrayList<>();
        band.controller.sendPacketGroups(new ArrayList<>(Arrays.asList(Arrays.asList(p0, p1, p2))), new ProgressListener() {
            public void onStart() {
                progress.add(0);
            }

            public void onProgress(int percent) {
                progress.add(percent);
            }

            public void onFinish() {
            }
        });
        // Sending starts at once, with the group's first packet on the secondary channel.
        assertArrayEquals(p0, band.band.awaitSecondary(1));

        // a wrong checksum does not advance
        ack(band, gatt, 0x0000, 1);
        Thread.sleep(50);
        assertEquals(1, band.band.secondaryWritten.size());

        ack(band, gatt, 0x0101, 1); // 0x10 + 0x01 + 0xF0
        // With the right sum p1 follows. One of three packets acknowledged is reported as 33,
        // after the 0 that onStart added.
        assertArrayEquals(p1, band.band.awaitSecondary(2));
        assertEquals(Arrays.asList(0, 33), progress);

        // 0x0012 is p1's sum, 0x10 + 0x02, but status 3 makes the group start over, so p0 is the
        // third secondary write.
        ack(band, gatt, 0x0012, 3);
        assertArrayEquals(p0, band.band.awaitSecondary(3));

        // Disconnecting reports STATE_DISCONNECTED and drops the writer without any looper idling.
        band.context.disconnect();
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, band.context.getConnectionState());
        assertNull(band.context.getWriter());
    }

    @Test
    public void theTransferFinishesOnTheLastSinglePacketsAck() throws Exception {
        Stack band = new Stack();
        ShadowBluetoothGatt gatt = band.connect();
        byte[] g0 = {0x10, 0x01};
        byte[] s0 = {0x20, 0x02};
        final List<String> events = new ArrayList<>();
        ProgressListener listener = new ProgressListener() {
            public void onStart() {
                events.add("start");
            }

            public void onProgress(int percent) {
                events.add("" + percent);
            }

            public void onFinish() {
                events.add("finish");
            }
        };
        // The single packet is queued first but goes out only after the group's last packet is
        // acknowledged.
        band.controller.setPackets(new ArrayList<>(Arrays.asList(s0)), listener);
        band.controller.sendPacketGroups(new ArrayList<>(Arrays.asList(Arrays.asList(g0))), listener);
        assertArrayEquals(g0, band.band.awaitSecondary(1));
        // 0x0011 is g0's sum, 0x10 + 0x01.
        ack(band, gatt, 0x0011, 1);
        assertArrayEquals(s0, band.band.awaitSecondary(2));

        // The answer to the last packet comes in a frame led by 0xF1, carrying s0's sum 0x0022 and
        // status 1. The loop idles for at most 200 turns of 10 ms, until onFinish has run.
        notify(band, gatt, 0xF1, 0, 0x00, 0x22, 1);
        for (int i = 0; i < 200 && !events.contains("finish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Half the packets acknowledged gives 50. 100 is reported twice before onFinish.
        assertEquals(Arrays.asList("start", "50", "100", "100", "finish"), events);
    }

    @Test
    public void autoReconnectScansForTheSavedBandAndConnectsToIt() throws Exception {
        Stack band = new Stack();
        SpHelper prefs = SpHelper.getInstance(band.context.getContext());
        // Auto reconnect looks for the band under the saved address and name, so these are stored
        // before it is turned on.
        prefs.put("pre_device_address", band.band.device.getAddress());
        prefs.put("pre_device_name", "HPlus");
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);

        band.controller.setAutoReconnect(true);
        // One second of clock lets the reconnect start its LE scan. A result from another address
        // is then fed to the scan callback and must not lead to a connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        adapter.getSingleLeScanCallback().onLeScan(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"), -60, null);
        band.band.advertise();
        for (int i = 0; i < 200 && band.band.connections == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        band.band.close();

        // Exactly one connection, made to the saved device, and no LE scan callback is left
        // registered.
        assertEquals(1, band.band.connections);
        assertSame(band.band.device, band.context.gatt.getDevice());
        assertTrue(adapter.getLeScanCallbacks().isEmpty());
    }

    @Test
    public void channelFramesAreAckedAlsoWhenRepeatedAndPostedWhenComplete() throws Exception {
        Stack band = new Stack();
        ShadowBluetoothGatt gatt = band.connect();
        final List<String> responses = new ArrayList<>();
        band.sender.addListener(responses::add);

        notify(band, gatt, 0xF5, 2, 1, 0xAA, 0xBB);
        notify(band, gatt, 0xF5, 2, 1, 0xAA, 0xBB); // repeated: acked again, not parsed again
        // The frames differ in their third byte, 1 then 2. The payloads 0xAA, 0xBB and 0xCC arrive
        // as 170, 187 and 204 in order, with the repeated frame counted once.
        notify(band, gatt, 0xF5, 2, 2, 0xCC);
        for (int i = 0; i < 200 && responses.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(responses.get(0).startsWith("{\"response\":true,\"type\":14,\"data\":{\"values\":[170,187,204,0,"));
        // There is one reply per frame received, the repeat included. The first two replies are
        // identical and carry 1, and the third carries 2.
        assertEquals(3, band.band.written.size());
        assertArrayEquals(new byte[]{(byte) 0xF7, 1, 0x02, 0x5D}, band.band.written.get(0));
        assertArrayEquals(new byte[]{(byte) 0xF7, 1, 0x02, 0x5D}, band.band.written.get(1));
        assertArrayEquals(new byte[]{(byte) 0xF7, 2, 0x01, (byte) 0xC5}, band.band.written.get(2));
    }

    private static void notify(Stack band, ShadowBluetoothGatt gatt, int... values) {
        // Each int is cut to its low byte, so 0xF5 is sent as the byte -11.
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) frame[i] = (byte) values[i];
        band.band.sendSecondary(frame);
    }

    private static void ack(Stack band, ShadowBluetoothGatt gatt, int sum, int status) {
        // Builds 01, 00, high byte, low byte, status. For sum 0x0101 and status 1 that is 01 00 01
        // 01 01.
        notify(band, gatt, 0x01, 0x00, sum >> 8, sum & 0xFF, status);
    }
}
