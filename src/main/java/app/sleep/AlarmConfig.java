/*
 * Holds one alarm's settings, an hour and a minute plus eight on/off flags, and carries them
 * between Android components as a Parcel. Values come in through the full constructor, the setters
 * or the public fields, and hour and minute are never range-checked. writeToParcel and the Parcel
 * constructor share one wire layout: a byte for enabled, two ints for hour and minute, then one
 * byte for each of the seven remaining flags. Both methods must change together.
 */
package app.sleep;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 闹钟设置实体类
 */
public class AlarmConfig implements Parcelable {
    public boolean enabled; // 是否启用闹钟
    public int hour; // 小时
    public int minute; // 分钟
    public boolean repeat; // 是否重复
    public boolean vibrate; // 是否震动反馈
    public boolean sound; // 是否声音提醒
    public boolean snooze; // 是否贪睡模式
    public boolean smart; // 是否智能唤醒
    public boolean silent;// 静音闹钟
    public boolean lock; // 是否锁屏操作

    /**
     * Leaves every flag false and both hour and minute at zero until they are set.
     */
    public AlarmConfig() {
    }

    /**
     * Arguments follow field order. Seven of the booleans sit side by side, so two swapped
     * arguments still compile, and callers must match positions exactly.
     */
    public AlarmConfig(boolean enabled, int hour, int minute, boolean repeat,
                       boolean vibrate, boolean sound, boolean snooze,
                       boolean smart,boolean silent, boolean lock) {
        this.enabled = enabled;
        this.hour = hour;
        this.minute = minute;
        this.repeat = repeat;
        this.vibrate = vibrate;
        this.sound = sound;
        this.snooze = snooze;
        this.smart = smart;
        this.silent = silent;
        this.lock = lock;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, and any mismatch shifts every
     * later read. Any nonzero byte reads as true.
     */
    public AlarmConfig(Parcel in) {
        enabled = in.readByte() != 0;
        hour = in.readInt();
        minute = in.readInt();
        repeat = in.readByte() != 0;
        vibrate = in.readByte() != 0;
        sound = in.readByte() != 0;
        snooze = in.readByte() != 0;
        smart = in.readByte() != 0;
        silent = in.readByte() != 0;
        lock = in.readByte() != 0;
    }

    /**
     * Needed by the Parcelable contract so Android can rebuild instances from a Parcel and
     * allocate typed arrays of them.
     */
    public static final Parcelable.Creator<AlarmConfig> CREATOR = new Parcelable.Creator<AlarmConfig>() {
        @Override
        public AlarmConfig createFromParcel(Parcel in) {
            return new AlarmConfig(in);
        }

        @Override
        public AlarmConfig[] newArray(int size) {
            return new AlarmConfig[size];
        }
    };

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isSound() {
        return sound;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isLock() {
        return lock;
    }

    public void setSnooze(boolean snooze) {
        this.snooze = snooze;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setSmart(boolean smart) {
        this.smart = smart;
    }

    public boolean isSnooze() {
        return snooze;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isSmart() {
        return smart;
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean travels as a single byte, 1 for true and 0 for false, which the readByte()
        // != 0 checks on the way back rely on.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeByte((byte) (repeat ? 1 : 0));
        dest.writeByte((byte) (vibrate ? 1 : 0));
        dest.writeByte((byte) (sound ? 1 : 0));
        dest.writeByte((byte) (snooze ? 1 : 0));
        dest.writeByte((byte) (smart ? 1 : 0));
        dest.writeByte((byte) (silent ? 1 : 0));
        dest.writeByte((byte) (lock ? 1 : 0));
    }
}
