/*
 * With header 1 the tag byte becomes command, and the remaining bytes become values.
 */
package app.sleep;

/**
 * Reply 0x2E (46): the firmware version frame; posted as type 8.
 */
public class VersionPacket extends FramePacket {
    public VersionPacket() {
        super(1);
    }
}
