/*
 * Base of the reply models. parseBytes turns a raw frame into unsigned ints, optionally splitting
 * the first byte off as command, and toJson serialises both for posting. The header count a
 * subclass passes decides whether the first byte is split off.
 */
package app.sleep;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply from the band kept as its unsigned byte values. CommandReceiver gives each reply tag its
 * own subclass; single frames start with their tag byte ("command"), reassembled messages have no
 * header and keep every byte.
 */
public class FramePacket implements JsonConvertible {
    /**
     * -1 means no command was read; toJson then leaves the key out.
     */
    public int command = -1;
    public int[] values = new int[0];
    private final int header;

    protected FramePacket(int header) {
        this.header = header;
    }

    /**
     * Example with header 1 and bytes {0x36, 0xFF}: command becomes 54 and values becomes {255}.
     * With header 0 both bytes land in values. Empty data leaves command at -1 and values empty.
     */
    public void parseBytes(byte[] data) {
        if (header > 0 && data.length > 0) {
            command = data[0] & 0xFF;
        }
        // Taking the minimum keeps a frame shorter than the header from producing a negative array
        // length.
        int from = Math.min(header, data.length);
        values = new int[data.length - from];
        for (int i = 0; i < values.length; i++) {
            values[i] = data[from + i] & 0xFF;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (command >= 0) {
                json.put("command", command);
            }
            JSONArray array = new JSONArray();
            for (int value : values) {
                array.put(value);
            }
            json.put("values", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
