/*
 * Sends band frames in queue order on its own thread. write() queues a frame from any thread,
 * run() takes each frame and waits for the acked permit before sending it, and sendNext() returns
 * that permit when the band acknowledges. The semaphore starts with one permit, so the first frame
 * goes out at once. quit() stops the loop.
 */
package app.bluetooth.connect;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import bluetooth.profile.HPlusProfile;

/**
 * Sends frames to the band one at a time, in order: a frame goes out once the band has
 * acknowledged the one before (sendNext) or ACK_TIMEOUT_MS after it. Channel 1 is the secondary
 * write characteristic (HPlusProfile.sendData), any other channel the primary one (enqueueData).
 */
class WriteThread extends Thread {
    public static final int CHANNEL_SECONDARY = 1;
    public static final long ACK_TIMEOUT_MS = 1000;

    private final HPlusProfile profile;
    private final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    /**
     * Holds at most one permit: sendNext releases only when none is left, and it is synchronized,
     * so two acknowledgements in a row still let just one frame through.
     */
    private final Semaphore acked = new Semaphore(1);
    private volatile boolean running = true;

    WriteThread(HPlusProfile profile) {
        super("WriteThread");
        this.profile = profile;
    }

    public void write(byte[] data, int channel) {
        // The queue is unbounded, so offer never blocks or fails. The caller's array is kept by
        // reference until the frame is sent.
        frames.offer(new Frame(data, channel));
    }

    /**
     * The band acknowledged the last frame: the next one may go.
     */
    public synchronized void sendNext() {
        if (acked.availablePermits() == 0) {
            acked.release();
        }
    }

    public void quit() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        try {
            while (running) {
                Frame frame = frames.take();
                // The result is ignored: on timeout the frame is sent anyway, and no permit is
                // taken.
                acked.tryAcquire(ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                // Catches a quit() that arrived after the wait returned; the frame already taken
                // is then dropped unsent.
                if (!running) {
                    break;
                }
                if (frame.channel == CHANNEL_SECONDARY) {
                    profile.sendData(frame.data);
                } else {
                    profile.enqueueData(frame.data);
                }
            }
        } catch (InterruptedException e) {
            // quit() ends the thread
        }
    }

    private static class Frame {
        final byte[] data;
        final int channel;

        Frame(byte[] data, int channel) {
            this.data = data;
            this.channel = channel;
        }
    }
}
