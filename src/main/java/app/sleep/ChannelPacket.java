/*
 * With header 0 no command is read, and every byte lands in values.
 */
package app.sleep;

/**
 * Message 0xF5 (245) reassembled from acknowledged frames; posted as type 14.
 */
public class ChannelPacket extends FramePacket {
    public ChannelPacket() {
        super(0);
    }
}
