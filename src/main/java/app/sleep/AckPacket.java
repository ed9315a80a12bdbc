/*
 * Single-frame reply: its first byte becomes the command and is left out of values.
 */
package app.sleep;

/**
 * Reply 0x63 (99): the band's acknowledgement of a command; posted as type 17.
 */
public class AckPacket extends FramePacket {
    public AckPacket() {
        super(1);
    }
}
