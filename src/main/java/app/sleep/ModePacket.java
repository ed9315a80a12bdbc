/*
 * Single-frame reply: the tag byte goes to command, and the remaining bytes go to values.
 */
package app.sleep;

/**
 * Reply 0x1A (26): the band's working mode; posted as type 2.
 */
public class ModePacket extends FramePacket {
    public ModePacket() {
        super(1);
    }
}
