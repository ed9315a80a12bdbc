/*
 * Checks the bytes CommandSender writes to a band over a BleContext whose connection controller is
 * wired to the sender. connect asks the context to connect and idles the main looper so the
 * connection completes. band.written then records each frame the sender writes.
 */
package app.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.Parcel;

import java.util.Locale;

import app.bluetooth.connect.ConnectController;
import app.sleep.DeviceConfig;
import band.BandStandIn;
import bluetooth.profile.BleContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandSenderTest {

    private final BandStandIn band = new BandStandIn("00:11:22:33:44:55", "HPlus");
    private final CommandSender sender = new CommandSender();
    private final BleContext context;

    /** The parts joined as BleManager joins them. */
    public CommandSenderTest() {
        ConnectController controller = new ConnectController();
        context = new BleContext(RuntimeEnvironment.getApplication(), controller.asController());
        sender.setConnection(context);
        controller.init(context, sender, BluetoothAdapter.getDefaultAdapter());
    }

    private void connect() {
        context.connect(band.device);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsGoOutAsTwoFramesWithInvertedFlagsAndBigEndianNumbers() {
        connect();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        // The default locale is switched to French around the call and restored afterwards, so the
        // expected bytes must not depend on the locale.
        sender.sendSettings(config());
        Locale.setDefault(locale);

        assertEquals(2, band.written.size());
        // Both frames are 20 bytes long. The config int 0x00012C03 goes out high byte first as
        // 0x00, 0x01, 0x2C, 0x03, and 300 appears in the second frame as 0x01, 0x2C.
        assertArrayEquals(new byte[]{0x50, 0, 30, 5, 7, 0x00, 0x01, 0x2C, 0x03, 2, 3, 0, 0, 1, 0, 0, 22, 7, 1, 0},
                band.written.get(0));
        assertArrayEquals(new byte[]{0x51, 1, 40, (byte) 180, 6, 9, 0, 0, 0, 0x01, 0x2C, 4, 8, 10, 11, 12, 0, 0, 0, 0},
                band.written.get(1));
    }

    @Test
    public void nothingIsSentBeforeTheBandIsConnected() {
        // syncTime while unconnected writes nothing, and connecting afterwards does not send it
        // late either.
        sender.syncTime();
        connect();
        assertTrue(band.written.isEmpty());
    }

    /**
     * DeviceConfig is built from a parcel only: fields in the order its constructor reads them.
     */
    private static DeviceConfig config() {
        Parcel p = Parcel.obtain();
        p.writeByte((byte) 1); // enabled
        for (int v : new int[]{30, 5, 7, 0x00012C03, 2}) p.writeInt(v); // interval .. count
        p.writeByte((byte) 0); // repeat
        p.writeByte((byte) 1); // vibrate
        p.writeByte((byte) 0); // sound
        p.writeInt(22); // startHour
        p.writeInt(7); // endHour
        p.writeByte((byte) 0); // lightOn
        p.writeByte((byte) 0); // autoRun
        p.writeByte((byte) 1); // notify
        for (int v : new int[]{40, 180, 6, 9, 300, 4, 8, 10, 11, 12}) p.writeInt(v); // minValue .. offset
        // Rewinding to 0 lets createFromParcel read from the first field written.
        p.setDataPosition(0);
        DeviceConfig config = DeviceConfig.CREATOR.createFromParcel(p);
        p.recycle();
        return config;
    }
}
