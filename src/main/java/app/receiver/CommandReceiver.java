/*
 * Runs a background thread that takes raw byte frames handed to receive(), queues them, and parses
 * them one at a time on its own loop, routing each by its first byte to a packet parser.
 * Multi-frame messages are rebuilt in per-command buffer fields that only the receiver thread
 * touches. When a message is complete, its ApiResponse is posted through the Handler so the
 * CommandSender is notified as a JSON string on the Handler's thread. Commands 245 and 246 also
 * write 4-byte acks back through the connection's writer. Construct it, start the thread, feed it
 * with receive(), then stop it with quit().
 */
package app.receiver;

import android.content.Context;
import android.os.Handler;

import bluetooth.profile.BleContext;
import app.sleep.AckPacket;
import app.sleep.ApiResponse;
import app.sleep.ChannelPacket;
import app.sleep.ConfigPacket;
import app.sleep.DailyActivityData;
import app.sleep.DataPacket;
import app.sleep.DevicePacket;
import app.sleep.GroupPacket;
import app.sleep.InfoPacket;
import app.sleep.ListPacket;
import app.sleep.ModePacket;
import app.sleep.MultiPacket;
import app.sleep.SleepRecord;
import app.sleep.StatusPacket;
import app.sleep.VersionPacket;
import bluetooth.profile.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandReceiver extends Thread {

    public static final String TAG = CommandReceiver.class.getName();
    /**
     * Volatile so that a quit() from another thread is seen by the loop in run() without taking
     * the lock.
     */
    public volatile boolean running = true;
    public Lock lock;
    public Context context;
    public BleContext connection;
    /**
     * Paired with lock: run() waits on it while the queue is empty, and receive() and quit()
     * signal it while holding the lock.
     */
    public Condition dataReady;
    /**
     * Guarded by its own monitor rather than by lock, so polling in run() does not need the lock.
     */
    public Queue<byte[]> queue;
    public CommandSender listener;
    public Handler handler;

    /**
     * Reassembly state for command 86: a fixed 128-byte buffer and the next write position in it.
     */
    public int pendingOffset;
    public byte[] pendingBuffer;

    /**
     * Reassembly state for command 89, sized from its first frame.
     */
    public byte[] pendingPayload;
    public int payloadOffset;

    public MultiPacket multiPacket;

    /**
     * Reassembly buffer for command 90; the B pair below serves command 92 in the same way.
     */
    public byte[] frameA;
    public int frameAOffset;

    public byte[] frameB;
    public int frameBOffset;

    public byte[] frameC; // channel
    public int frameCOffset;
    /**
     * Stays 0 until the first frame arrives and is reset to 0 after a completed message, so a new
     * message's frame 1 is never mistaken for a repeat.
     */
    public int frameCSeq; // record previous frame sequence number

    public byte[] frameD; // group
    public int frameDOffset;
    public int frameDSeq; // record previous frame sequence number

    public CommandReceiver(BleContext connection, CommandSender listener, Handler handler) {
        this.connection = connection;
        this.context = connection.getContext();
        this.lock = new ReentrantLock();
        this.dataReady = lock.newCondition();
        this.queue = new LinkedList<>();
        this.listener = listener;
        this.handler = handler;
    }


    @Override
    public void run() {
        // Each pass either parses one queued frame or blocks until receive() or quit() signals.
        while (running) {
            byte[] buffer = pollBuffer();
            if (buffer != null && buffer.length > 0) {
                parseCommand(buffer);
            } else {
                lock.lock();
                try {
                    Log.d("ReceiveCommand", "waiting the Command.");
                    boolean empty;
                    // Emptiness is checked again under the lock because receive() offers and
                    // signals while holding the same lock. A frame queued after pollBuffer()
                    // returned null is seen here instead of being missed by the await.
                    synchronized (queue) {
                        empty = queue.isEmpty();
                    }
                    if (empty && running) {
                        dataReady.await();
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on and exits only once running is
                    // false.
                    e.printStackTrace();
                }
                lock.unlock();
            }
        }
    }

    /**
     * Running is cleared before waiters are signalled, so a woken thread sees the flag and
     * exits.
     */
    public void quit() {
        if (lock != null && dataReady != null) {
            lock.lock();
            running = false;
            dataReady.signalAll();
            lock.unlock();
        }
        // Handler is nulled after its queued callbacks are dropped, and parseCommand() reads it
        // into a local before posting so a concurrent quit cannot null it between the check and
        // the post.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        running = false;
        queue.clear();
    }


    /**
     * Returns null when the queue is empty, which run() treats as the signal to wait.
     */
    private byte[] pollBuffer() {
        synchronized (queue) {
            if (!queue.isEmpty()) {
                return queue.poll();
            } else {
                return null;
            }
        }
    }

    /**
     * Returns false for null or empty input without queueing it, and true once the frame is queued
     * and the receiver thread is woken.
     */
    public boolean receive(byte[] buffer) {
        if (buffer == null) {
            Log.d("ReceiveCommand", "buffer is null");
            return false;
        } else if (buffer.length <= 0) {
            Log.d("ReceiveCommand", "buffer length is null");
            return false;
        }
        lock.lock();
        synchronized (queue) {
            queue.offer(buffer);
        }
        dataReady.signalAll();
        lock.unlock();
        return true;
    }

    /**
     * The checksum is the unsigned sum of every byte of the received frame, sent big-endian in two
     * bytes. Only the low 16 bits survive, e.g. bytes F6 03 01 FF sum to 246+3+1+255=505=0x01F9,
     * giving ack F7 seq 01 F9.
     */
    private void sendAck(byte[] buffer, int seq) {
        int checksum = 0;
        for (int i = 0; i < buffer.length; i++) {
            checksum += buffer[i] & 0xFF;
        }
        byte[] ackBuffer = new byte[4];
        ackBuffer[0] = (byte) 0xF7;
        ackBuffer[1] = (byte) seq;
        ackBuffer[2] = (byte) ((checksum >> 8) & 0xFF);
        ackBuffer[3] = (byte) (checksum & 0xFF);
        if (connection != null && connection.getWriter() != null) {
            connection.getWriter().write(ackBuffer);
        }
    }

    private void parseCommand(byte[] buffer) {
        // Masked to 0-255, so the case labels above 127 (241, 245, 246) can match.
        final int command = buffer[0] & 0xFF;
        ApiResponse apiResponse = null;

        switch (command) {
            case 26:
                ModePacket modePacket = new ModePacket();
                modePacket.parseBytes(buffer);
                apiResponse = new ApiResponse(true, 2, modePacket.toJson());
                break;
            case 83: {
                if (buffer.length < 4) {
                    break;
                }
                // Byte 2 is the total frame count and byte 3 this frame's 1-based index. Frame 1
                // always starts a new MultiPacket, and any frame index above the total is ignored.
                int type = buffer[2] & 0xFF;
                int index = buffer[3] & 0xFF;
                if (index == 1) {
                    multiPacket = new MultiPacket();
                    multiPacket.parseBytes(buffer);
                } else if (index <= type) {
                    // Later frames that arrive without a started packet are dropped, and the
                    // packet is discarded after the last index is reported.
                    if (multiPacket != null) {
                        multiPacket.appendBytes(buffer);
                        if (index == type) {
                            apiResponse = new ApiResponse(true, 7, multiPacket.toJson());
                            multiPacket = null;
                        }
                    }
                }
                break;
            }
            case 82:
                List list = ListPacket.parseList(buffer);
                apiResponse = new ApiResponse(true, 6, ListPacket.toJson(list));
                break;
            case 56:
            case 57:
                ListPacket listPacket = new ListPacket();
                listPacket.parseBytes(buffer);
                apiResponse = new ApiResponse(true, 5, listPacket.toJson());
                break;
            case 241:
                // Produces no ApiResponse; the handler only gets message 1.
                handler.sendEmptyMessage(1);
                break;
            case 54:
                StatusPacket statusPacket = new StatusPacket();
                statusPacket.parseBytes(buffer);
                apiResponse = new ApiResponse(true, 3, statusPacket.toJson());
                break;
            case 77:
                DevicePacket devicePacket = new DevicePacket();
                devicePacket.parseBytes(buffer);
                apiResponse = new ApiResponse(true, 4, devicePacket.toJson());
                break;
            case 46:
                VersionPacket versionPacket = new VersionPacket();
                versionPacket.parseBytes(buffer);
                apiResponse = new ApiResponse(true, 8, versionPacket.toJson());
                break;
            case 51:
            case 109:
                ConfigPacket configPacket = new ConfigPacket();
                configPacket.parseBytes(buffer);
                apiResponse = new ApiResponse(true, 1, configPacket.toJson());
                break;
            case 99:
                AckPacket ackPacket = new AckPacket();
                ackPacket.parseBytes(buffer);
                apiResponse = new ApiResponse(true, 17, ackPacket.toJson());
                break;
            case 90: {
                if (buffer.length < 4) {
                    break;
                }
                // These bytes are read without masking, so counts of 128 or more come out negative
                // and fail the checks below.
                int totalFrames = buffer[1];
                int frameSeq = buffer[2];
                if (frameSeq == 1) {
                    // Sized from the frame count, e.g. totalFrames 3 gives (3-2)*17+32=49, an
                    // array of 51. totalFrames 1 gives 15, an array of 17.
                    int dataLength = (totalFrames - 2) * 17 + 32;
                    frameA = (dataLength + 2 >= 0) ? new byte[dataLength + 2] : null;
                    frameAOffset = 0;
                }
                if (frameSeq <= totalFrames && frameA != null) {
                    int dataLen = buffer.length - 3;
                    // A frame that would overrun the buffer is skipped, but it still counts toward
                    // completion, so the parser may get a partly filled array.
                    if (frameAOffset + dataLen <= frameA.length) {
                        System.arraycopy(buffer, 3, frameA, frameAOffset, dataLen);
                        frameAOffset += dataLen;
                    }
                    if (frameSeq == totalFrames) {
                        InfoPacket infoPacket = new InfoPacket();
                        infoPacket.parseBytes(frameA);
                        apiResponse = new ApiResponse(true, 11, infoPacket.toJson());
                        frameAOffset = 0;
                        frameA = null;
                    }
                }
                break;
            }
            case 92: {
                if (buffer.length < 4) {
                    break;
                }
                int totalReg = buffer[1];
                int bodyflag = buffer[2];
                if (bodyflag == 1) { // newFile
                    // Twenty bytes per frame, e.g. 4 frames give an 80-byte buffer, filled from
                    // byte 3 of each frame.
                    int buffSize = totalReg * 20;
                    frameB = (buffSize >= 0) ? new byte[buffSize] : null;
                    frameBOffset = 0;
                }
                if (bodyflag <= totalReg && frameB != null) {
                    int dataLen = buffer.length - 3;
                    if (frameBOffset + dataLen <= frameB.length) {
                        System.arraycopy(buffer, 3, frameB, frameBOffset, dataLen);
                        frameBOffset += dataLen;
                    }
                    if (bodyflag == totalReg) {
                        DailyActivityData dailyActivityData = new DailyActivityData();
                        dailyActivityData.parseBytes(frameB);
                        apiResponse = new ApiResponse(true, 13, dailyActivityData.toJson());
                        frameBOffset = 0;
                        frameB = null;
                    }
                }
                break;
            }
            case 86: {
                if (buffer.length < 4) {
                    break;
                }

                // 总包数 byte 3
                int sessionCount = buffer[2];
                int frameID = buffer[3];

                if (frameID == 1) {
                    // The buffer is fixed at 128 bytes whatever the count, and each frame's data
                    // starts at byte 4.
                    pendingBuffer = new byte[128];
                    pendingOffset = 0;
                }

                // Zero counts, a zero index or an index past the count are ignored, as are frames
                // that arrive before any frame 1.
                if (sessionCount != 0 && frameID != 0 && frameID <= sessionCount && pendingBuffer != null) {
                    if (pendingOffset + buffer.length - 4 <= 128) {
                        System.arraycopy(buffer, 4, pendingBuffer, pendingOffset, buffer.length - 4);
                        pendingOffset += buffer.length - 4;
                    }
                    if (frameID == sessionCount) {
                        DataPacket dataPacket = new DataPacket();
                        dataPacket.parseBytes(pendingBuffer);
                        apiResponse = new ApiResponse(true, 9, dataPacket.toJson());
                        pendingOffset = 0;
                        pendingBuffer = null;
                    }
                }

                break;
            }

            case 89: {
                if (buffer.length < 4) {
                    break;
                }

                // 总包数
                int sessionCount = buffer[1];
                // 包号 index
                int frameID = buffer[2];

                if(frameID == 1){
                    int payloadSize;
                    if (buffer.length < 10) {
                        payloadSize = sessionCount * 20 - sessionCount * 3;
                    } else {
                        // A first frame of at least 10 bytes sizes the payload from byte 9, e.g. a
                        // value of 10 gives 10*2+8=28. A shorter first frame uses 17 bytes per
                        // frame, e.g. 5 frames give 85.
                        payloadSize = buffer[9] * 2 + 8;
                    }
                    pendingPayload = (payloadSize >= 0) ? new byte[payloadSize] : null;
                    payloadOffset = 0;
                }


                // Unlike the other commands, an invalid frame here still posts a failed response
                // of type 10.
                if (sessionCount == 0 || frameID == 0 || frameID > sessionCount || pendingPayload == null) {
                    apiResponse = new ApiResponse(false, 10, "");
                    break;
                }

                if (payloadOffset + buffer.length - 3 <= pendingPayload.length) {
                    System.arraycopy(buffer, 3, pendingPayload, payloadOffset, buffer.length - 3);
                    payloadOffset += buffer.length - 3;
                } else if (payloadOffset < pendingPayload.length) {
                    System.arraycopy(buffer, 3, pendingPayload, payloadOffset, pendingPayload.length - payloadOffset);
                    payloadOffset += pendingPayload.length - payloadOffset;
                }

                if (frameID == sessionCount) {
                    SleepRecord sleepRecord = new SleepRecord();
                    sleepRecord.parseBytes(pendingPayload);
                    apiResponse = new ApiResponse(true, 10, sleepRecord.toJson());
                    payloadOffset = 0;
                }

                break;


            }
            case 246: {
                if (buffer.length < 4) {
                    break;
                }
                // Bytes 1 and 2 are read unmasked. A sequence equal to the last one seen is
                // treated as a resend: it is acked again and the method returns, so nothing is
                // posted for that frame.
                int totalPackets = buffer[1];
                int pktSeq = buffer[2];

                // A repeated sequence number counts as a retransmission. It is acked again without
                // being parsed, and the method returns before any response is posted.
                if (pktSeq == frameDSeq) {
                    sendAck(buffer, pktSeq);
                    return;
                } else {
                    frameDSeq = pktSeq;
                    if (pktSeq == 1) {
                        // The layout assumes 20-byte frames, 3 header bytes in frames 1 and 2 and
                        // 4 in later ones, less 6 overall. For example, 3 packets give 60-4-6=50
                        // bytes.
                        int dataLength = totalPackets * 20 - (totalPackets - 2) * 4 - 6;
                        frameD = (dataLength >= 0) ? new byte[dataLength] : null;
                        frameDOffset = 0;
                    }
                    if (pktSeq <= totalPackets && frameD != null) {
                        // Frames after the second carry one more header byte, so their data starts
                        // at byte 4.
                        int srcPos = (pktSeq > 2) ? 4 : 3;
                        int dataLen = buffer.length - srcPos;
                        if (frameDOffset + dataLen <= frameD.length) {
                            System.arraycopy(buffer, srcPos, frameD, frameDOffset, dataLen);
                            frameDOffset += dataLen;
                        }
                        if (pktSeq == totalPackets) {
                            GroupPacket groupPacket = new GroupPacket();
                            groupPacket.parseBytes(frameD);
                            apiResponse = new ApiResponse(true, 16, groupPacket.toJson());
                            frameDOffset = 0;
                            frameDSeq = 0;
                            frameD = null;
                        }
                    }
                    // send ack command
                    sendAck(buffer, pktSeq);
                }
                break;
            }
            case 245: {
                if (buffer.length < 4) {
                    break;
                }
                int totalPackets = buffer[1];
                int currentPacket = buffer[2];
                // A repeated sequence number counts as a retransmission and is acked again without
                // being parsed.
                if (currentPacket == frameCSeq) {
                    sendAck(buffer, currentPacket);
                    return;
                }
                // Same resend and ack rules as command 246, tracked by a separate sequence field
                // so the two streams can interleave.
                frameCSeq = currentPacket;
                if (currentPacket == 1) {
                    int dataLength = totalPackets * 20 - (totalPackets - 2) * 4 - 6;
                    frameC = (dataLength >= 0) ? new byte[dataLength] : null;
                    frameCOffset = 0;
                }
                if (currentPacket <= totalPackets && frameC != null) {
                    int srcPos = (currentPacket > 2) ? 4 : 3;
                    int dataLen = buffer.length - srcPos;
                    if (frameCOffset + dataLen <= frameC.length) {
                        System.arraycopy(buffer, srcPos, frameC, frameCOffset, dataLen);
                        frameCOffset += dataLen;
                    }
                    if (currentPacket == totalPackets) {
                        ChannelPacket channelPacket = new ChannelPacket();
                        channelPacket.parseBytes(frameC);
                        apiResponse = new ApiResponse(true, 14, channelPacket.toJson());
                        frameCOffset = 0;
                        frameCSeq = 0;
                        frameC = null;
                    }
                }
                // send ack command
                sendAck(buffer, currentPacket);
                break;
            }
        }

        // Read once so a concurrent quit() cannot null it between the check and the post.
        final Handler currentHandler = handler;
        if (apiResponse != null && currentHandler != null) {
            final ApiResponse finalApiResponse = apiResponse;
            currentHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Runs on the handler's thread, so the listener is called there rather than on
                    // the receiver thread.
                    listener.notifyListeners(finalApiResponse.toJson().toString());
                }
            });

        }
    }


}
