package app.bluetooth.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.bluetooth.profile.progress.ProgressListener;
import bluetooth.profile.HPlusProfile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class ConnectControllerTest {

    @Test
    public void afterDiscoveryTheBandGetsTheSyncCommandsOnThePrimaryChannel() {
        FakeBand band = new FakeBand();
        band.connect();
        assertTrue(band.isConnected());
        assertTrue(band.context.getProfile() instanceof HPlusProfile);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        assertEquals(6, band.primary.size());
        assertArrayEquals(new byte[]{0x4F, 0x5A}, band.primary.get(0));
        assertArrayEquals(new byte[]{0x08, (byte) (year >> 8), (byte) year,
                (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH)}, band.primary.get(1));
        assertEquals(0x09, band.primary.get(2)[0]);
        assertArrayEquals(new byte[]{0x4D}, band.primary.get(3));
        assertArrayEquals(new byte[]{0x5B, 0x5A}, band.primary.get(4));
        assertArrayEquals(new byte[]{0x52}, band.primary.get(5));
    }

    @Test
    public void packetGroupAdvancesOnASuccessAckAndRestartsOnStatus3() throws Exception {
        FakeBand band = new FakeBand();
        ShadowBluetoothGatt gatt = band.connect();
        byte[] p0 = {0x10, 0x01, (byte) 0xF0};
        byte[] p1 = {0x10, 0x02};
        byte[] p2 = {0x10, 0x03};
        final List<Integer> progress = new ArrayList<>();
        band.sendPacketGroups(new ArrayList<>(Arrays.asList(Arrays.asList(p0, p1, p2))), new ProgressListener() {
            public void onStart() {
                progress.add(0);
            }

            public void onProgress(int percent) {
                progress.add(percent);
            }

            public void onFinish() {
            }
        });
        assertArrayEquals(p0, band.awaitSecondary(1));

        // a wrong checksum does not advance
        ack(band, gatt, 0x0000, 1);
        Thread.sleep(50);
        assertEquals(1, band.secondary.size());

        ack(band, gatt, 0x0101, 1); // 0x10 + 0x01 + 0xF0
        assertArrayEquals(p1, band.awaitSecondary(2));
        assertEquals(Arrays.asList(0, 33), progress);

        ack(band, gatt, 0x0012, 3);
        assertArrayEquals(p0, band.awaitSecondary(3));

        band.context.disconnect();
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, band.context.getConnectionState());
        assertNull(band.context.getWriter());
    }

    private static void ack(FakeBand band, ShadowBluetoothGatt gatt, int sum, int status) {
        band.secondaryNotify.setValue(new byte[]{0x01, 0x00, (byte) (sum >> 8), (byte) sum, (byte) status});
        gatt.getGattCallback().onCharacteristicChanged(band.gatt, band.secondaryNotify);
    }
}
