/*
 * Reads list replies in two ways. As a FramePacket, the tag is split off. Through parseList, the
 * tag byte is skipped and the rest is returned as unsigned Integers, which toJson wraps in a
 * JSONArray.
 */
package app.sleep;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies 0x38/0x39 (56/57) as a single frame, posted as type 5, and reply 0x52 (82), the answer
 * to CommandSender.requestSettings (0x52), as a plain list of its values, posted as type 6.
 */
public class ListPacket extends FramePacket {
    public ListPacket() {
        super(1);
    }

    /**
     * Example: {0x52, 0x01, 0xFE} gives [1, 254]; data of one byte or none gives an empty list.
     */
    public static List<Integer> parseList(byte[] data) {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i < data.length; i++) {
            list.add(data[i] & 0xFF);
        }
        return list;
    }

    public static JSONArray toJson(List list) {
        return new JSONArray(list);
    }
}
