/*
 * Turns command calls into byte frames of at most 20 bytes and writes them to a BLE connection.
 * Each command method builds a fresh array whose first byte is a command tag and fills fixed
 * positions from its arguments, narrowing ints to bytes. It writes the array only when the
 * connection reports ready and has a writer, and otherwise drops it without error or queueing.
 * Text commands split encoded strings into several 20-byte frames, each with a tag,
 * total-frame-count and index header. setConnection must run before any command or listener call,
 * since it supplies the connection and creates the listener list that notifyListeners fans
 * response strings out to.
 */
package app.receiver;

import android.os.Build;
import android.text.TextUtils;

import bluetooth.profile.BleContext;
import app.sleep.AlarmConfig;
import app.sleep.DeviceConfig;
import app.sleep.DeviceStatus;
import app.util.BinaryUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandSender implements CommandApi {

    /**
     * Set by setConnection; every command method calls isReady and getWriter on it, so it has to
     * be assigned before the first command.
     */
    public BleContext connection;
    /**
     * Stays null until setConnection creates it, so addListener and removeListener need
     * setConnection first, while notifyListeners checks for null. Each setConnection call replaces
     * it with an empty list, so listeners added earlier stop being notified.
     */
    public List<ResponseListener> listeners;

    public CommandSender() {

    }

    /**
     * Maps the default locale's language to the one-byte code sent by sendLanguage and in byte 10
     * of the first sendSettings frame. Any language not listed falls back to 1, the Simplified
     * Chinese code: nl gives 1, de gives 11, and zh with country TW gives 5.
     */
    private int getLanguageCode() {
        int result = 1;
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        if (lang.equals("zh")) {
            // 中文简体
            result = 1;

            // 繁体中文－台灣
            if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || country.equalsIgnoreCase("MO")) {
                // Overrides the 1 set just above for the three Traditional Chinese regions; the
                // country match ignores case.
                result = 5;
            }
        } else if (lang.equals("en")) {
            // 英语
            result = 2;
        } else if (lang.equals("fr")) {
            // 法语
            result = 3;
        } else if (lang.equals("es")) {
            // 西班牙语
            result = 4;
        } else if (lang.equals("pl")) {
            // 波兰语
            result = 6;
        } else if (lang.equals("ru")) {
            // 俄语
            result = 7;
        } else if (lang.equals("ja")) {
            // 日语
            result = 8;
        } else if (lang.equals("ko")) {
            // 韩语
            result = 9;
        } else if (lang.equals("pt")) {
            // 葡萄牙语
            result = 10;
        } else if (lang.equals("de")) {
            // 德语
            result = 11;
        } else if (lang.equals("it")) {
            // 意大利语
            result = 12;
        } else if (lang.equals("cs")) {
            // 捷克语
            result = 13;
        } else if (lang.equals("th")) {
            // 泰语
            result = 14;
        } else if (lang.equals("ar")) {
            // 阿拉伯语
            result = 15;
        }

        return result;
    }

    public void reset() {

    }

    /**
     * A CopyOnWriteArrayList lets notifyListeners iterate while other threads add or remove
     * listeners, without a ConcurrentModificationException.
     */
    public void setConnection(BleContext connection) {
        this.connection = connection;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void startAutoMode() {
        final byte[] data = new byte[2];
        data[0] = 0x40;
        data[1] = 0x04;

        // The guard every command uses: unless the link is ready and has a writer, the write is
        // skipped entirely and the frame is lost.
        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void startMode2() {
        final byte[] data = new byte[2];
        data[0] = 0x40;
        data[1] = 0x02;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void startMode3() {
        final byte[] data = new byte[2];
        data[0] = 0x40;
        data[1] = 0x03;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void startTest() {
        final byte[] data = new byte[2];
        data[0] = 0x40;
        data[1] = 0x05;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void calibrate() {
        // Tag-only frame, like sendAck (0x52), flush (0x4D), stop (0x59), clear (0x17) and
        // clearScreen (0x19).
        final byte[] data = new byte[1];
        data[0] = 0x15;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void sendAck() {
        final byte[] data = new byte[1];
        data[0] = 0x52;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void sendSettings(DeviceConfig config) {
        final byte[] data1 = new byte[20];
        final byte[] data2 = new byte[20];
        data1[0] = 0x50;
        // Inverted flag: enabled sends 0 and disabled sends 1. Byte 18 works the same way (light
        // on sends 0), unlike the other booleans in these frames.
        data1[1] = (byte) (config.isEnabled() ? 0 : 1);
        // One-byte fields keep only the low 8 bits, so an interval of 300 is sent as 44.
        data1[2] = (byte) config.getInterval();
        data1[3] = (byte) config.getDuration();
        data1[4] = (byte) config.getThreshold();
        // Level goes out big-endian in bytes 5 to 8, so 0x01020304 becomes 01 02 03 04. The first
        // shift has no mask, but the byte cast keeps only its low 8 bits anyway.
        data1[5] = (byte) (config.getLevel() >> 24);
        data1[6] = (byte) ((config.getLevel() >> 16) & 0xff);
        data1[7] = (byte) ((config.getLevel() >> 8) & 0xff);
        data1[8] = (byte) (config.getLevel() & 0xff);
        data1[9] = (byte) config.getCount();

        // language
        data1[10] = (byte) getLanguageCode();

        // reserved
        data1[11] = 0x00;

        data1[12] = (byte) (config.isRepeat() ? 0x01 : 0x00);
        data1[13] = (byte) (config.isVibrate() ? 0x01 : 0x00);
        data1[14] = (byte) (config.isSound() ? 0x01 : 0x00);

        // reserved
        data1[15] = 0x00;

        // start hour
        data1[16] = (byte) config.getStartHour();
        data1[17] = (byte) config.getEndHour();
        data1[18] = (byte) (config.isLightOn() ? 0x00 : 0x01);

        // autoRun
        data1[19] = (byte) (config.isAutoRun() ? 0x01 : 0x00);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data1);
            }
        }

        // Second frame, tag 0x51; bytes 16 to 19 are left zero.
        data2[0] = 0x51;
        data2[1] = (byte) (config.isNotify() ? 0x01 : 0x00);
        data2[2] = (byte) config.getMinValue();
        data2[3] = (byte) config.getMaxValue();
        data2[4] = (byte) config.getSensitivity();
        data2[5] = (byte) config.getDelay();
        // reserved
        data2[6] = 0x00;
        data2[7] = 0x00;
        data2[8] = 0x00;
        // Timeout takes two bytes, high byte first: 300 is sent as 0x01 0x2C, and values above
        // 65535 lose their upper bits.
        data2[9] = (byte) ((config.getTimeout() >> 8) & 0xff);
        data2[10] = (byte) (config.getTimeout() & 0xff);
        data2[11] = (byte) config.getMode();
        data2[12] = (byte) config.getPeak();
        data2[13] = (byte) config.getLow();
        data2[14] = (byte) config.getHigh();
        data2[15] = (byte) config.getOffset();

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data2);
            }
        }
    }

    @Override
    public void sendStatus(DeviceStatus status) {
        final byte[] data = new byte[20];

        // The status snapshot goes out as one 20-byte frame.
        data[0] = 0x5f;

        // StatusA, and statusD below, are 16-bit values sent high byte first.
        data[1] = (byte) ((status.getStatusA() >> 8) & 0xff);
        data[2] = (byte) (status.getStatusA() & 0xff);

        data[3] = (byte) status.getStatusB();
        data[4] = (byte) status.getStatusC();

        data[5] = (byte) ((status.getStatusD() >> 8) & 0xff);
        data[6] = (byte) (status.getStatusD() & 0xff);

        data[7] = (byte) status.getStatusE();
        data[8] = (byte) status.getStatusF();
        data[9] = (byte) status.getStatusG();
        data[10] = (byte) status.getStatusH();

        // TotalCount and totalTime use the opposite order, 32 bits low byte first: a count of
        // 0x12345678 is sent as 78 56 34 12.
        data[11] = (byte) (status.getTotalCount() & 0xff);
        data[12] = (byte) ((status.getTotalCount() >> 8) & 0xff);
        data[13] = (byte) ((status.getTotalCount() >> 16) & 0xff);
        data[14] = (byte) ((status.getTotalCount() >> 24) & 0xff);

        data[15] = (byte) (status.getTotalTime() & 0xff);
        data[16] = (byte) ((status.getTotalTime() >> 8) & 0xff);
        data[17] = (byte) ((status.getTotalTime() >> 16) & 0xff);
        data[18] = (byte) ((status.getTotalTime() >> 24) & 0xff);

        data[19] = (byte) (status.getStatusI());

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setContrast(int contrast) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x0B;
        // The cast keeps the low 8 bits, so 256 sends 0 and -1 sends 0xFF. Every int argument
        // written as a single byte in this class is narrowed the same way.
        data[1] = (byte) contrast;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setBrightness(int brightness) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x31;
        data[1] = (byte) brightness;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setLed(boolean enabled) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x47;
        // True sends 1 and false sends 0, unlike setInverted and setAutoOff, which send the
        // opposite.
        data[1] = (byte) (enabled ? 0x01 : 0x00);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    /**
     * Blocks the calling thread for mill milliseconds. Any exception from the sleep, an interrupt
     * included, is discarded and the method just returns.
     */
    public void pause(int mill) {
        try {
            Thread.sleep(mill);
        } catch (Exception ex) {
        }
    }

    @Override
    public void setFont(int opt) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x3C;
        data[1] = (byte) (opt);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void addListener(ResponseListener l) {
        // The contains check keeps each listener in the list at most once, so it gets each
        // response once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void removeListener(ResponseListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Calls onResponse on each listener in registration order, passing the same string. A null or
     * empty list does nothing. The loop walks a snapshot of the CopyOnWriteArrayList, so a
     * listener removed during the loop still receives this response.
     */
    public void notifyListeners(String response) {
        if (listeners != null && listeners.size() > 0) {
            for (ResponseListener l : listeners) {
                l.onResponse(response);
            }
        }
    }

    @Override
    public void sendText(String text) {
        // Null or empty text sends nothing, and so does a link that is not ready when the call
        // starts.
        if (!TextUtils.isEmpty(text)) {
            if (connection.isReady()) {
                int sdk = Build.VERSION.SDK_INT;
                String charset = "Unicode";
                // On API 27 (O_MR1) and later the text is encoded as UTF-16 little-endian without
                // a byte-order mark; earlier versions use the charset named Unicode.
                if (sdk >= Build.VERSION_CODES.O_MR1) {
                    charset = "UnicodeLittleUnmarked";
                } else {
                    charset = "Unicode";
                }

                try {
                    byte[] bytes = text.getBytes(charset);

                    // swap bytes
                    for (int i = 0; i < bytes.length; i += 2) {
                        // Swaps each two-byte unit. On the little-endian branch this puts the high
                        // byte first: 'A' encodes as 41 00 and is sent as 00 41.
                        byte old = bytes[i];
                        bytes[i] = bytes[i + 1];
                        bytes[i + 1] = old;
                    }

                    // Each frame has 3 header bytes (tag 0x43, total frames, 1-based index) and up
                    // to 17 payload bytes. For example, 40 bytes give packets = 2 and last = 6:
                    // three frames declare a total of 3, the first two carry 17 bytes each and the
                    // third carries 6.
                    if (bytes.length > 17) {
                        int packets = bytes.length / 17;
                        int last = bytes.length % 17;

                        for (int i = 1; i <= packets; i++) {
                            final byte[] buff = new byte[20];
                            buff[0] = (byte) 0x43;
                            buff[1] = (byte) (packets + 1);
                            buff[2] = (byte) i;

                            System.arraycopy(bytes, (i - 1) * 17, buff, 3, 17);

                            if (connection.isReady()) {
                                if (connection.getWriter() != null) {
                                    connection.getWriter().write(buff);
                                }
                            }
                        }

                        // last packet containing remaining data
                        {
                            final byte[] buff = new byte[20];
                            buff[0] = (byte) 0x43;
                            buff[1] = (byte) (packets + 1);
                            buff[2] = (byte) (packets + 1);

                            // When the length is an exact multiple of 17, last is 0 and this frame
                            // carries the final index with a zero-filled payload. For example, 34
                            // bytes produce two full frames and a third, empty one, so the
                            // declared count packets + 1 still matches the frames sent.
                            System.arraycopy(bytes, packets * 17, buff, 3, last);

                            if (connection.isReady()) {
                                if (connection.getWriter() != null) {
                                    connection.getWriter().write(buff);
                                }
                            }
                        }
                    } else {
                        // Text of 17 bytes or fewer fits in one frame marked 1 of 1, zero-padded
                        // after the text.
                        final byte[] buff = new byte[20];
                        buff[0] = (byte) 0x43;
                        buff[1] = (byte) 0x01;
                        buff[2] = (byte) 0x01;

                        System.arraycopy(bytes, 0, buff, 3, bytes.length);

                        if (connection.isReady()) {
                            if (connection.getWriter() != null) {
                                connection.getWriter().write(buff);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void sendMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (connection.isReady()) {
                // Unlike sendText, the charset does not depend on the API level and the bytes are
                // not swapped. The header is tag 0x41, frame count, then 1-based frame index.
                String charset = "Unicode";

                try {
                    byte[] bytes = new byte[20];
                    byte[] data = message.getBytes(charset);
                    // Frame count rounds up and is capped at 8. The loop below stops after that
                    // many frames, so longer messages are cut to what this count declares.
                    int num = data.length / 17;
                    if (data.length % 17 > 0) {
                        num += 1;
                    }
                    if (num > 8) {
                        num = 8;
                    }

                    bytes[0] = (byte) 0x41;
                    bytes[1] = (byte) num;//本次帧共有几帧
                    for (int i = 3; i < 20; i++) {
                        bytes[i] = 0;
                    }

                    int total = 0;
                    int pos = 3;
                    // Example: 40 bytes give num 3, frames 1 and 2 go out from inside the loop,
                    // and the 6 leftover bytes go out below. With 200 bytes num is capped at 8,
                    // and the loop stops after 8 full frames with pos back at 3, so no partial
                    // frame follows.
                    for (int h = 0; h < data.length && total < num; h++) {
                        bytes[pos] = data[h];
                        pos++;
                        // frame payload is full: send it and start the next one
                        if (pos > 19) {
                            total++;
                            bytes[2] = (byte) (total);
                            if (connection.isReady()) {
                                if (connection.getWriter() != null) {
                                    connection.getWriter().write(bytes);

                                    // Zeroing the payload after each send keeps a short final
                                    // frame from carrying bytes left over from the previous one.
                                    for (int i = 3; i < 20; i++) {
                                        bytes[i] = 0;
                                    }
                                }
                            }
                            pos = 3;
                        }
                    }
                    // A partial last frame is labeled with num, which here equals total + 1, its
                    // real index.
                    if (pos > 3) {
                        bytes[2] = (byte) num;//当前帧帧序号

                        if (connection.isReady()) {
                            if (connection.getWriter() != null) {
                                connection.getWriter().write(bytes);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void sendItems(List<AlarmConfig> items) {
        {
            final byte[] buff = new byte[19];
            buff[0] = (byte) 0x34;

            final int size = items.size() > 6 ? 6 : items.size();

            if (size > 0) {
                for (int i = 0; i < size; i++) {

                    AlarmConfig item = items.get(i);

                    String b = "00000000";
                    // The flag string stays 00000000 unless the item is enabled and at least one
                    // of the seven options is set. An enabled alarm with no options is therefore
                    // sent the same as a disabled one.
                    if (item.isSound() || item.isLock() || item.isRepeat() || item.isVibrate()
                            || item.isSnooze() || item.isSilent() || item.isSmart()) {
                        if (item.isEnabled()) {
                            char[] bits = new char[8];
                            // Character order, left to right: enabled, repeat, sound, snooze,
                            // smart, silent, lock, vibrate. An enabled alarm with repeat and
                            // vibrate gives 11000001.
                            bits[0] = '1';

                            if (item.isRepeat()) {
                                bits[1] = '1';
                            } else {
                                bits[1] = '0';
                            }

                            if (item.isSound()) {
                                bits[2] = '1';
                            } else {
                                bits[2] = '0';
                            }

                            if (item.isSnooze()) {
                                bits[3] = '1';
                            } else {
                                bits[3] = '0';
                            }

                            if (item.isSmart()) {
                                bits[4] = '1';
                            } else {
                                bits[4] = '0';
                            }

                            if (item.isSilent()) {
                                bits[5] = '1';
                            } else {
                                bits[5] = '0';
                            }

                            if (item.isLock()) {
                                bits[6] = '1';
                            } else {
                                bits[6] = '0';
                            }

                            if (item.isVibrate()) {
                                bits[7] = '1';
                            } else {
                                bits[7] = '0';
                            }

                            b = String.valueOf(bits);
                        }
                    }

                    // The eight-character string is handed to BinaryUtils.parseBinary to produce
                    // the flag byte placed in the slot.
                    byte opt = BinaryUtils.parseBinary(b);

                    buff[3 * i + 1] = opt;
                    buff[3 * i + 2] = (byte) item.getHour();
                    buff[3 * i + 3] = (byte) item.getMinute();
                }
            }

            if (connection.isReady()) {
                if (connection.getWriter() != null) {
                    connection.getWriter().write(buff);
                }
            }
        }
    }

    @Override
    public void sendTitle(String title) {
        // Fixed 13-byte frame: tag 0x3F, then up to 12 characters; longer titles are cut and
        // shorter ones zero-padded. Each char is narrowed to its low 8 bits, so 'A' sends 0x41,
        // and a character above U+00FF keeps only its low byte.
        final byte[] data = new byte[13];

        char[] arr = title.toCharArray();
        int len = title.length() > 12 ? 12 : title.length();

        data[0] = (byte) 0x3F;
        for (int i = 0; i < len; i++) {
            data[i + 1] = (byte) arr[i];
        }

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void sendDate() {
        byte[] data = new byte[5];

        // The current date is read at call time in the default time zone.
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, so the first month (0) is sent as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        data[0] = (byte) 0x08;
        // The year takes two bytes, high byte first.
        data[1] = (byte) (year >> 8);
        data[2] = (byte) (year & 0xFF);
        data[3] = (byte) month;
        data[4] = (byte) day;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void sendTime() {
        byte[] data = new byte[4];

        Calendar cal = Calendar.getInstance();

        // HOUR_OF_DAY runs from 0 to 23, so the time goes out on a 24-hour clock.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        data[0] = (byte) 0x09;
        data[1] = (byte) hour;
        data[2] = (byte) minute;
        data[3] = (byte) second;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void sendLanguage() {
        byte[] data = new byte[2];

        data[0] = (byte) 0x22;
        // The same code sendSettings places in byte 10 of its first frame.
        data[1] = (byte) getLanguageCode();

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setSound(boolean enabled) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x35;
        // Enabled sends 0x0a and disabled sends 0xff, not 1 and 0.
        data[1] = (byte) (enabled ? 0x0a : 0xff);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setPosition(int x, int y) {
        final byte[] data = new byte[3];
        data[0] = (byte) 0x0c;
        data[1] = (byte) x;
        data[2] = (byte) y;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setInverted(boolean enabled) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x48;
        // Inverted: true sends 0 and false sends 1.
        data[1] = (byte) (!enabled ? 0x01 : 0x00);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void sendUnicodeHex(String text) {
        // One 20-byte frame tagged 0x62. The encoded text fills bytes 1 to 19, and anything past
        // 19 bytes is cut off.
        final byte[] data = new byte[20];

        data[0] = (byte) 0x62;

        // An encoding failure is caught and ignored, and then no frame is sent.
        try {
            final byte[] bytes = text.getBytes("Unicode");

            int pos = 1;
            for (byte b : bytes) {
                data[pos] = b;
                pos++;
                // Stopping once pos reaches 20 keeps every write inside the 20-byte array.
                if (pos > 19) {
                    break;
                }
            }

            if (connection.isReady()) {
                if (connection.getWriter() != null) {
                    connection.getWriter().write(data);
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void flush() {
        byte[] data = new byte[1];
        data[0] = (byte) 0x4D;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setSpeedLevel(int level) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x04;
        data[1] = (byte) level;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setBaud(int baud) {
        final byte[] data = new byte[2];
        data[0] = (byte) 0x2A;
        data[1] = (byte) baud;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setAutoOff(boolean autoOff) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x2D;
        // True sends 0 and false sends 1.
        data[1] = (byte) (!autoOff ? 1 : 0);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x4F;
        // Enabled sends 0x5a and disabled sends 0x50; setConnected is a thin wrapper over this.
        data[1] = (byte) (enabled ? 0x5a : 0x50);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setConfig(boolean control, int interval, int val1, int val2, int val3, int val4) {
        byte[] data = new byte[6];

        data[0] = (byte) 0x1e;

        // When control is false, the interval is ignored and 0 is sent. Otherwise the listed
        // interval values map to codes 1 to 5; for example, 120 gives 3.
        if (control) {
            if (interval == 45) {
                data[1] = (byte) 1;
            } else if (interval == 60) {
                data[1] = (byte) 2;
            } else if (interval == 120) {
                data[1] = (byte) 3;
            } else if (interval == 180) {
                data[1] = (byte) 4;
            } else if (interval == 240) {
                data[1] = (byte) 5;
            } else {
                data[1] = (byte) 1; // default: same code as 45
            }
        } else {
            data[1] = (byte) 0;
        }

        data[2] = (byte) val1;
        data[3] = (byte) val2;
        data[4] = (byte) val3;
        data[5] = (byte) val4;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void stop() {
        final byte[] data = new byte[1];
        data[0] = 0x59;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void sendSleep() {
        final byte[] data = new byte[2];
        // Two-byte frames ending in 0x5A: 0xB6 here, 0xA5 in reboot and 0x5B in sendPing.
        data[0] = (byte) 0xB6;
        data[1] = (byte) 0x5A;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void reboot() {
        final byte[] data = new byte[2];
        data[0] = (byte) 0xA5;
        data[1] = (byte) 0x5A;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void clear() {
        final byte[] data = new byte[1];
        data[0] = 0x17;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void clearScreen() {
        final byte[] data = new byte[1];
        data[0] = 0x19;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setDisplay(boolean enabled) {
        final byte[] data = new byte[2];
        data[0] = 0x32;
        // Shares tag 0x32 with setIndicator. True sends 0x0b and false sends 0x16, so
        // setIndicator(0x0b) writes the same frame as setDisplay(true).
        data[1] = (byte) (enabled ? 0x0b : 0x16);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setIndicator(int type) {
        final byte[] data = new byte[2];
        data[0] = 0x32;
        data[1] = (byte) type;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setDelay(int seconds) {
        final byte[] data = new byte[2];
        data[0] = (byte) 0x2C;
        data[1] = (byte) seconds;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setTimeout(int seconds) {
        final byte[] data = new byte[3];
        data[0] = (byte) 0x26;
        // Sent as 16 bits, high byte first: 600 seconds becomes 0x02 0x58.
        data[1] = (byte) ((seconds >> 8) & 0xff);
        data[2] = (byte) (seconds & 0xff);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setBacklight(int level) {
        final byte[] data = new byte[2];
        data[0] = 0x05;
        data[1] = (byte) level;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setBeep(boolean enabled) {
        final byte[] data = new byte[2];
        data[0] = 0x3A;
        data[1] = (byte) (enabled ? 0x01 : 0x00);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setTimer(int totalSeconds, int hour, int minute, int second, int mode) {
        final byte[] data = new byte[7];
        data[0] = 0x4C;
        // Split by division: 3600 gives 14 and 16 (0x0E10). A total of 65536 or more makes the
        // high part exceed 255, and the cast then wraps it.
        data[1] = (byte) (totalSeconds / 256);
        data[2] = (byte) (totalSeconds % 256);
        data[3] = (byte) hour;
        data[4] = (byte) minute;
        data[5] = (byte) second;
        data[6] = (byte) mode;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void sendTextOverlay(String text) {
        // Same encoding, byte swap and framing as sendText; only the tag differs, 0x60 instead of
        // 0x43.
        if (!TextUtils.isEmpty(text)) {
            if (connection.isReady()) {
                int sdk = Build.VERSION.SDK_INT;
                String charset = "Unicode";
                if (sdk >= Build.VERSION_CODES.O_MR1) {
                    charset = "UnicodeLittleUnmarked";
                } else {
                    charset = "Unicode";
                }

                try {
                    byte[] bytes = text.getBytes(charset);
                    // swap bytes
                    for (int i = 0; i < bytes.length; i += 2) {
                        byte old = bytes[i];
                        bytes[i] = bytes[i + 1];
                        bytes[i + 1] = old;
                    }

                    // 17 = 20 - 3
                    if (bytes.length > 17) {
                        int packets = bytes.length / 17;
                        int last = bytes.length % 17;

                        for (int i = 1; i <= packets; i++) {
                            final byte[] buff = new byte[20];
                            buff[0] = (byte) 0x60;
                            buff[1] = (byte) (packets + 1);
                            buff[2] = (byte) i;

                            System.arraycopy(bytes, (i - 1) * 17, buff, 3, 17);

                            if (connection.isReady()) {
                                if (connection.getWriter() != null) {
                                    connection.getWriter().write(buff);
                                }
                            }
                        }

                        // last packet containing remaining data
                        {
                            final byte[] buff = new byte[20];
                            buff[0] = (byte) 0x60;
                            buff[1] = (byte) (packets + 1);
                            buff[2] = (byte) (packets + 1);

                            // As in sendText, an exact multiple of 17 sends this frame with an
                            // empty payload so the declared count still matches.
                            System.arraycopy(bytes, packets * 17, buff, 3, last);

                            if (connection.isReady()) {
                                if (connection.getWriter() != null) {
                                    connection.getWriter().write(buff);
                                }
                            }
                        }
                    } else {
                        final byte[] buff = new byte[20];
                        buff[0] = (byte) 0x60;
                        buff[1] = (byte) 0x01;
                        buff[2] = (byte) 0x01;

                        System.arraycopy(bytes, 0, buff, 3, bytes.length);

                        if (connection.isReady()) {
                            if (connection.getWriter() != null) {
                                connection.getWriter().write(buff);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void open() {
        final byte[] data = new byte[2];
        // open and close send tags 0x06 and 0x07, each followed by 0xAA.
        data[0] = (byte) 0x06;
        data[1] = (byte) 0xAA;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }

        }
    }

    @Override
    public void close() {
        final byte[] data = new byte[2];
        data[0] = (byte) 0x07;
        data[1] = (byte) 0xAA;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setWindow(int x1, int y1, int x2, int y2) {
        final byte[] data = new byte[5];
        data[0] = (byte) 0x58;
        data[1] = (byte) x1;
        data[2] = (byte) y1;
        data[3] = (byte) x2;
        data[4] = (byte) y2;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setRange(int sys_min, int sys_max, int dia_min, int dia_max) {
        final byte[] data = new byte[5];
        // After the tag the bounds go out in the order sys_min, sys_max, dia_min, dia_max, one
        // byte each.
        data[0] = (byte) 0x27;
        data[1] = (byte) sys_min;
        data[2] = (byte) sys_max;
        data[3] = (byte) dia_min;
        data[4] = (byte) dia_max;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setPair(int sys, int dia) {
        final byte[] data = new byte[3];
        data[0] = (byte) 0x5d;
        data[1] = (byte) sys;
        data[2] = (byte) dia;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setSpeed(int speed) {
        final byte[] data = new byte[2];
        // Tag 0x33; setSpeedLevel sends its value under a different tag, 0x04.
        data[0] = (byte) 0x33;
        data[1] = (byte) speed;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void sendPing() {
        final byte[] data = new byte[2];
        data[0] = (byte) 0x5B;
        data[1] = (byte) 0x5A;

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    @Override
    public void setSchedule(int startTime, int endTime, int interval, int repeat, int count, int duration) {
        // One 20-byte frame tagged 0x57 holds five 16-bit fields sent high byte first, plus a
        // one-byte count at byte 9; bytes 12 to 19 stay zero. An interval of 90 is sent as 0x00
        // 0x5A.
        byte[] data = new byte[20];

        data[0] = (byte) 0x57;

        data[1] = (byte) ((startTime >> 8) & 0xff);
        data[2] = (byte) (startTime & 0xff);

        data[3] = (byte) ((endTime >> 8) & 0xff);
        data[4] = (byte) (endTime & 0xff);

        data[5] = (byte) ((interval >> 8) & 0xff);
        data[6] = (byte) (interval & 0xff);

        data[7] = (byte) ((repeat >> 8) & 0xff);
        data[8] = (byte) (repeat & 0xff);

        data[9] = (byte) count;

        data[10] = (byte) ((duration >> 8) & 0xff);
        data[11] = (byte) (duration & 0xff);

        if (connection.isReady()) {
            if (connection.getWriter() != null) {
                connection.getWriter().write(data);
            }
        }
    }

    /**
     * Tells the band the app is connected (0x4F 0x5A) or leaving (0x4F 0x50).
     */
    public void setConnected(boolean connected) {
        setEnabled(connected);
    }

    /**
     * Sets the band's clock: the date frame, then the time frame.
     */
    public void syncTime() {
        // These are two separate writes, each checked for readiness on its own, so if the link
        // drops between them only the date is sent.
        sendDate();
        sendTime();
    }

    /**
     * 0x4D; the band answers with a DevicePacket (tag 0x4D).
     */
    public void requestDeviceInfo() {
        flush();
    }

    /**
     * 0x5B 0x5A; the band answers with its status.
     */
    public void requestBattery() {
        sendPing();
    }

    /**
     * 0x52; the band answers with a ListPacket (tag 0x52).
     */
    public void requestSettings() {
        sendAck();
    }
}
