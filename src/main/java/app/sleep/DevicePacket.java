/*
 * With header 1 the tag is split off into command, and the rest goes to values.
 */
package app.sleep;

/**
 * Reply 0x4D (77), the answer to CommandSender.requestDeviceInfo (0x4D); posted as type 4.
 */
public class DevicePacket extends FramePacket {
    public DevicePacket() {
        super(1);
    }
}
