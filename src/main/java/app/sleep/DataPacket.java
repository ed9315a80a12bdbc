/*
 * With header 0 the whole buffer becomes values, and command stays -1.
 */
package app.sleep;

/**
 * Message 0x56 (86) reassembled into its 128-byte buffer; posted as type 9.
 */
public class DataPacket extends FramePacket {
    public DataPacket() {
        super(0);
    }
}
