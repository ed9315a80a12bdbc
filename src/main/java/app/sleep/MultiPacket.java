/*
 * Adds appendBytes to FramePacket: it strips the four-byte header from a later frame and appends
 * the remaining bytes to values.
 */
package app.sleep;

/**
 * Message 0x53 (83) sent over several frames: tag, one byte, frame total, frame index, then data.
 * The first frame is parsed, later frames append their data; posted as type 7.
 */
public class MultiPacket extends FramePacket {
    public static final int HEADER = 4;

    public MultiPacket() {
        super(HEADER);
    }

    /**
     * Example: values {1, 2} and a six-byte frame give four values, the frame's last two appended.
     * A frame of four bytes or fewer adds nothing, and frames are joined in the order they are
     * passed in.
     */
    public void appendBytes(byte[] data) {
        int from = Math.min(HEADER, data.length);
        int[] joined = new int[values.length + data.length - from];
        System.arraycopy(values, 0, joined, 0, values.length);
        for (int i = from; i < data.length; i++) {
            joined[values.length + i - from] = data[i] & 0xFF;
        }
        values = joined;
    }
}
