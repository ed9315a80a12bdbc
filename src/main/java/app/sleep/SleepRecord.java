/*
 * Decodes a sleep record from a byte packet into public fields and a list of segments, and
 * converts them to a JSON object. parseBytes reads each field from a fixed offset, and only as far
 * as the array reaches. toJson then writes the date, start time, status and a detailData array of
 * type/time pairs. Segment fields are read and written through static accessors on SleepSegment.
 */
package app.sleep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepRecord implements JsonConvertible {
    public int year;
    public int month;
    public int day;
    public int startHour;
    public int startMinute;

    /**
     * parseBytes fills this from byte 6, but toJson does not write it out.
     */
    public int flag;
    public int status;
    public List<SleepSegment> details = new ArrayList<SleepSegment>();

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("year", year);
            obj.put("month", month);
            obj.put("day", day);
            obj.put("startHour", startHour);
            obj.put("startMinute", startMinute);
            obj.put("status", status);

            // Format details
            JSONArray details = new JSONArray();
            // A null or empty list still produces an empty detailData array, so the key is always
            // present.
            if (this.details != null && this.details.size() > 0) {
                for (int i = 0; i < this.details.size(); i++) {
                    JSONObject detail = new JSONObject();

                    detail.put("sleepType", SleepSegment.getSleepType(this.details.get(i)));
                    detail.put("sleepTime", SleepSegment.getSleepTime(this.details.get(i)));
                    details.put(detail);
                }
            }
            obj.put("detailData", details);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void setDetails(List<SleepSegment> details) {
        this.details = details;
    }

    /**
     * 解析状态数据包得到的数据
     */
    public void parseBytes(byte[] data) {
        // 年
        if (data.length >= 2) {
            // Little-endian order puts byte 0 low and byte 1 high, so 0x34, 0x12 gives 0x1234.
            year = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
        }

        // 月
        if (data.length >= 3) {
            // This byte and the ones below are not masked, so values of 128 or more come out
            // negative.
            month = data[2];
        }
        // 日
        if (data.length >= 4) {
            day = data[3];
        }

        // 起始时间
        if (data.length >= 5) {
            startHour = data[4];
        }
        if (data.length >= 6) {
            startMinute = data[5];
        }

        if (data.length >= 7) {
            flag = data[6];
        }

        // 状态
        if (data.length >= 8) {
            status = data[7];
        }

        // 状态详情: little-endian 16-bit entries, type in the top 4 bits, time in the low byte
        if (data.length > 9) {
            // Segments need at least 10 bytes, and a trailing odd byte is dropped: 13 bytes give
            // (13-8)/2 = 2 entries, at offsets 8 and 10.
            int count = (data.length - 8) / 2;
            for (int i = 0; i < count; i++) {
                SleepSegment item = new SleepSegment();
                int sleepType = (data[8 + 2 * i] & 0xFF) | ((data[8 + 2 * i + 1] & 0xFF) << 8);
                // For example, bytes 0x1E, 0x20 give 0x201E, so the type is 0x201E >> 12 = 2 and
                // the time is 0x1E = 30; bits 8 to 11 are discarded.
                SleepSegment.setSleepType(item, sleepType >> 12);
                SleepSegment.setSleepTime(item, sleepType & 0xFF);
                // Segments are appended, so parsing twice into one record keeps both sets.
                details.add(item);
            }
        }
    }

    public List<SleepSegment> getDetails() {
        return details;
    }

    // 睡眠明细数据结构
    public static class SleepSegment {
        public int sleepType;
        public int sleepTime;

        public static int getSleepType(SleepSegment object) {
            return object.sleepType;
        }

        /**
         * Returns the value it stores.
         */
        public static int setSleepType(SleepSegment object, int sleepType) {
            object.sleepType = sleepType;
            return sleepType;
        }

        public static int getSleepTime(SleepSegment object) {
            return object.sleepTime;
        }

        public static int setSleepTime(SleepSegment object, int sleepTime) {
            object.sleepTime = sleepTime;
            return sleepTime;
        }
    }
}
