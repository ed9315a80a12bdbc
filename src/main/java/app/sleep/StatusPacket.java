/*
 * Single-frame reply: the tag goes to command, and the rest goes to values.
 */
package app.sleep;

/**
 * Reply 0x36 (54): the band's status frame; posted as type 3.
 */
public class StatusPacket extends FramePacket {
    public StatusPacket() {
        super(1);
    }
}
