/*
 * Single-frame reply: the tag byte goes to command, and the rest goes to values.
 */
package app.sleep;

/**
 * Reply 0x33 (51) or 0x6D (109): the band's settings; posted as type 1.
 */
public class ConfigPacket extends FramePacket {
    public ConfigPacket() {
        super(1);
    }
}
