/*
 * With header 0 the reassembled bytes all go to values, and no command is set.
 */
package app.sleep;

/**
 * Message 0xF6 (246) reassembled from acknowledged frames; posted as type 16.
 */
public class GroupPacket extends FramePacket {
    public GroupPacket() {
        super(0);
    }
}
