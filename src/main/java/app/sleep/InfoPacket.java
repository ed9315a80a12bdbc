/*
 * With header 0 every reassembled byte becomes a value, and command stays -1.
 */
package app.sleep;

/**
 * Message 0x5A (90) reassembled from 17-byte fragments; posted as type 11.
 */
public class InfoPacket extends FramePacket {
    public InfoPacket() {
        super(0);
    }
}
