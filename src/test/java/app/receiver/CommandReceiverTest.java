/*
 * Feeds raw band frames into CommandReceiver and checks the JSON strings that CommandSender hands
 * to its listeners. Each test starts a receiver over the sender's connection with a main-looper
 * Handler. receive turns int values into a byte frame, and await idles the main looper until the
 * wanted number of responses has arrived. Each frame opens with a command byte, the frame count
 * and the frame's index.
 */
package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import bluetooth.profile.BleContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandReceiverTest {

    private final List<String> responses = new ArrayList<>();
    private CommandReceiver receiver;

    @Before
    public void start() {
        CommandSender sender = new CommandSender();
        sender.setConnection(new BleContext(RuntimeEnvironment.getApplication(), null));
        sender.addListener(responses::add);
        receiver = new CommandReceiver(sender.connection, sender, new Handler(Looper.getMainLooper()));
        receiver.start();
    }

    @After
    public void stop() {
        receiver.quit();
    }

    @Test
    public void sleepRecordIsReassembledFromTwoFrames() throws Exception {
        // The year arrives as 0xE8, 0x07, low byte first, which is 0x07E8 in the expected JSON.
        // The 2 announced segments come only in the second frame, so the single response is due
        // after that frame.
        receive(0x59, 2, 1, 0xE8, 0x07, 5, 20, 22, 30, 2, 1); // 2024-05-20 22:30, 2 segments, status 1
        receive(0x59, 2, 2, 0x1E, 0x20, 0x10, 0x10);
        assertEquals("{\"response\":true,\"type\":10,\"data\":{\"year\":2024,\"month\":5,\"day\":20,"
                + "\"startHour\":22,\"startMinute\":30,\"status\":1,\"detailData\":["
                + "{\"sleepType\":2,\"sleepTime\":30},{\"sleepType\":1,\"sleepTime\":16}]}}", await(1));
    }

    @Test
    public void dailyActivityRecordFillsItsTwentyByteRecord() throws Exception {
        // The step bytes 0x10, 0x27, read low byte first, give 10000, and the expected data also
        // holds a second record of zeros.
        receive(0x5C, 1, 1, 0xE8, 0x07, 5, 20, 0, 0, 0, 0, 30, 120, 72, 80, 0x10, 0x27);
        assertEquals("{\"response\":true,\"type\":13,\"data\":{\"year\":2024,\"month\":5,\"day\":20,\"detailData\":["
                + "{\"activityTime\":30,\"SBP\":120,\"heart\":72,\"DBP\":80,\"step\":10000},"
                + "{\"activityTime\":0,\"SBP\":0,\"heart\":0,\"DBP\":0,\"step\":0}]}}", await(1));
    }

    @Test
    public void malformedFramesAreReportedOrSkippedAndTheReceiverGoesOn() throws Exception {
        receive(0x59, 1, 2, 0); // frame 2 of 1
        assertEquals("{\"response\":false,\"type\":10,\"data\":\"\"}", await(1));
        receive(0x5C, 0, 1, 0); // an activity message of no records
        // Only one of the two empty activity frames produces a response, because the third
        // response awaited is the one for 0x1A.
        receive(0x5C, 0, 0, 0);
        assertEquals("{\"response\":true,\"type\":13,\"data\":{\"year\":0,\"month\":0,\"day\":0,\"detailData\":[]}}",
                await(2));
        receive(0x1A, 4);
        assertEquals("{\"response\":true,\"type\":2,\"data\":{\"command\":26,\"values\":[4]}}", await(3));
    }

    private void receive(int... values) {
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) frame[i] = (byte) values[i];
        receiver.receive(frame);
    }

    private String await(int count) throws InterruptedException {
        // The loop runs up to 200 turns of 10 ms; if responses never reach count, get fails with
        // an index error.
        for (int i = 0; i < 200 && responses.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return responses.get(count - 1);
    }
}
