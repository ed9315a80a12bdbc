/*
 * Holds one day's activity log: a year, month and day plus a list of records, each with an
 * activity time, SBP, heart rate, DBP and a step count. parseBytes fills it from a raw byte frame
 * made of an 8-byte header followed by 6-byte records. toJson turns the result into a JSONObject
 * with the date and a "detailData" array. The nested ActivityItem travels through Parcels, and the
 * outer Parcel constructor reads three ints followed by a list built with the ActivityItem
 * creator. The static helpers on ActivityItem take the item as an argument, and they are what
 * parseBytes and toJson call.
 */
package app.sleep;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 获取指定日期活动数据记录
 */
public class DailyActivityData implements JsonConvertible {
    public int year;// 年
    public int month;// 月
    public int day;// 日
    public List<ActivityItem> items;


    public DailyActivityData() {
    }

    /**
     * Expects year, month and day as ints, followed by a typed list of ActivityItem, in that
     * order.
     */
    public DailyActivityData(Parcel in) {
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        items = in.createTypedArrayList(ActivityItem.CREATOR);
    }

    public static final Parcelable.Creator<DailyActivityData> CREATOR = new Parcelable.Creator<DailyActivityData>() {
        @Override
        public DailyActivityData createFromParcel(Parcel in) {
            return new DailyActivityData(in);
        }

        @Override
        public DailyActivityData[] newArray(int size) {
            return new DailyActivityData[size];
        }
    };

    /*
    *   返回JSON对象
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("year", year);
            jsonObject.put("month", month);
            jsonObject.put("day", day);

            JSONArray detailData = new JSONArray();
            // A null or empty list still yields an empty "detailData" array, so the key is present
            // unless an earlier put fails.
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject detailDataDetail = new JSONObject();
                    detailDataDetail.put("activityTime", ActivityItem.getActivityTime(items.get(i)));
                    detailDataDetail.put("SBP", ActivityItem.getSbp(items.get(i)));
                    detailDataDetail.put("heart", ActivityItem.getHeartRate(items.get(i)));
                    detailDataDetail.put("DBP", ActivityItem.getDbp(items.get(i)));
                    detailDataDetail.put("step", ActivityItem.getSteps(items.get(i)));
                    detailData.put(detailDataDetail);
                }
            }

            jsonObject.put("detailData", detailData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setItems(List<ActivityItem> items) {
        this.items = items;
    }

    /**
     * data must be non-null. The date is set only when at least 4 bytes arrive, and otherwise the
     * previous year, month and day stay. Bytes 4 to 7 are skipped, and records begin at offset 8.
     */
    public void parseBytes(byte[] data) {
        if (data.length >= 4) {
            // Year is little-endian across the first two bytes: for 0x10, 0x02 it is 0x10 | 0x200
            // = 528. Month and day are single unsigned bytes.
            this.year = data[0] & 0xff | data[1] << 8;
            this.month = data[2] & 0xff;
            this.day = data[3] & 0xff;
        }

        // Integer division drops a partial trailing record. 20 bytes give (20 - 8) / 6 = 2
        // records, at offsets 8 and 14, and 23 bytes still give 2. A frame shorter than 14 bytes
        // gives a count of zero or less, so the loop adds nothing.
        int itemcount = (data.length - 8) / 6; // 记录一条数据占6个字节

        // The list is replaced on every call, so items from an earlier parse are dropped rather
        // than appended to.
        items = new ArrayList<>();
        for (int i = 0; i < itemcount; i++) {
            ActivityItem item = new ActivityItem();

            // Each record holds activity time at byte 0, SBP at 1, heart rate at 2 and DBP at 3.
            // Bytes 4 and 5 are a little-endian step count, so 0x34, 0x12 gives 0x1234 = 4660.
            int step = 8 + i * 6;
            int steps = data[step + 4] & 0xff;
            steps |= (data[step + 5] & 0xff) << 8;
            ActivityItem.setActivityTime(item, (data[step] & 0xff));

            ActivityItem.setSbp(item, (data[step + 1] & 0xff));
            ActivityItem.setHeartRate(item, (data[step + 2] & 0xff));
            ActivityItem.setDbp(item, (data[step + 3] & 0xff));

            ActivityItem.setSteps(item, steps);

            items.add(item);
        }
    }

    public int getDay() {
        return day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonth() {
        return month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    public List<ActivityItem> getItems() {
        return items;
    }

    /**
     * One record of readings, all plain ints with no range checks. parseBytes fills each one from
     * unsigned bytes, so parsed values lie in 0 to 255, except steps, which can reach 65535.
     */
    public static class ActivityItem implements Parcelable {
        public int activityTime;
        public int sbp;
        public int heartRate;
        public int dbp;
        public int steps;


        public ActivityItem(Parcel in) {
            activityTime = in.readInt();
            sbp = in.readInt();
            heartRate = in.readInt();
            dbp = in.readInt();
            steps = in.readInt();
        }

        public static final Parcelable.Creator<ActivityItem> CREATOR = new Parcelable.Creator<ActivityItem>() {
            @Override
            public ActivityItem createFromParcel(Parcel in) {
                return new ActivityItem(in);
            }

            @Override
            public ActivityItem[] newArray(int size) {
                return new ActivityItem[size];
            }
        };

        /**
         * The static accessors take the item explicitly and duplicate the instance getters and
         * setters further down. The static setters also return the value just stored.
         */
        public static int getActivityTime(ActivityItem adf) {
            return adf.activityTime;

        }

        public static int setActivityTime(ActivityItem item, int activityTime) {
            return item.activityTime = activityTime;
        }

        public static int getSbp(ActivityItem adf) {
            return adf.sbp;

        }

        public static int setSbp(ActivityItem adf, int sbp) {
            return adf.sbp = sbp;

        }

        public static int getHeartRate(ActivityItem adf) {
            return adf.heartRate;
        }

        public static int setHeartRate(ActivityItem adf, int heartRate) {

            return adf.heartRate = heartRate;
        }

        public static int getDbp(ActivityItem adf) {
            return adf.dbp;
        }

        public static int setDbp(ActivityItem adf, int dbp) {
            return adf.dbp = dbp;
        }

        public static int getSteps(ActivityItem adf) {
            return adf.steps;
        }

        public static int setSteps(ActivityItem adf, int steps) {
            return adf.steps = steps;
        }

        public int getActivityTime() {
            return activityTime;
        }

        public void setActivityTime(int activityTime) {
            this.activityTime = activityTime;
        }

        public int getDbp() {
            return dbp;
        }

        public void setDbp(int dbp) {
            this.dbp = dbp;
        }

        public int getHeartRate() {
            return heartRate;
        }

        public void setHeartRate(int heartRate) {
            this.heartRate = heartRate;
        }

        public ActivityItem() {

        }

        public int getSbp() {
            return sbp;
        }

        public void setSbp(int sbp) {
            this.sbp = sbp;
        }

        public int getSteps() {
            return steps;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order matches the Parcel constructor: activity time, SBP, heart rate, DBP, steps.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(activityTime);
            dest.writeInt(sbp);
            dest.writeInt(heartRate);
            dest.writeInt(dbp);
            dest.writeInt(steps);
        }
    }
}
