/*
 * Carries a device's configuration, a set of integer parameters and on/off switches, between
 * Android components as a Parcel. Its only constructor reads a Parcel, so instances come through
 * CREATOR or a direct call with a Parcel, and after that fields change through setters or the
 * public fields. writeToParcel and the Parcel constructor share one fixed layout of 24 fields,
 * with booleans as single bytes and everything else as ints, and that order is the only contract
 * between them. No field is range-checked. Pairs such as startHour and endHour, or minValue and
 * maxValue, are stored as given with no check that one is below the other.
 */
package app.sleep;

import android.os.Parcel;
import android.os.Parcelable;

/**
 设备配置实体类
 */
public class DeviceConfig implements Parcelable {
    public boolean enabled;      // 功能开关
    public int interval;         // 检测频率
    public int duration;         // 持续时间
    public int threshold;        // 阈值参数
    public int level;            // 灵敏度等级
    public int count;            // 重复次数
    public boolean repeat;       // 循环开关
    public boolean vibrate;       // 震动开关
    public boolean sound;         // 提示音开关
    public int startHour;         // 生效开始时间
    public int endHour;           // 生效结束时间
    public boolean lightOn;       // 环境光参与
    public boolean autoRun;       // 自动执行标志
    public boolean notify;        // 通知开关
    public int minValue;         // 最小值
    public int maxValue;         // 最大值
    public int sensitivity;         // 敏感度参数
    public int delay;            // 延迟时间
    public int timeout;        // 超时时间
    public int mode;  // 工作模式
    public int peak;             // 峰值设置
    /**
     * low, high and offset are used in this class only by their getters and setters and by the
     * Parcel layout, where they come last.
     */
    public int low;
    public int high;
    public int offset;


    // Getters & Setters
    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setAutoRun(boolean autoRun) {
        this.autoRun = autoRun;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPeak() {
        return peak;
    }

    public void setPeak(int peak) {
        this.peak = peak;
    }

    public void setLightOn(boolean lightOn) {
        this.lightOn = lightOn;
    }

    /**
     * Reads each field in the same order writeToParcel writes them. Adding or moving a field on
     * one side but not the other shifts every later read and garbles the rest. Any nonzero byte
     * reads as true.
     */
    public DeviceConfig(Parcel in) {
        enabled = in.readByte() != 0;
        interval = in.readInt();
        duration = in.readInt();
        threshold = in.readInt();
        level = in.readInt();
        count = in.readInt();
        repeat = in.readByte() != 0;
        vibrate = in.readByte() != 0;
        sound = in.readByte() != 0;
        startHour = in.readInt();
        endHour = in.readInt();
        lightOn = in.readByte() != 0;
        autoRun = in.readByte() != 0;
        notify = in.readByte() != 0;
        minValue = in.readInt();
        maxValue = in.readInt();
        sensitivity = in.readInt();
        delay = in.readInt();
        timeout = in.readInt();
        mode = in.readInt();
        peak = in.readInt();
        low = in.readInt();
        high = in.readInt();
        offset = in.readInt();
    }

    /**
     * Needed by Parcelable. Android uses it to rebuild instances and to allocate typed arrays.
     */
    public static final Parcelable.Creator<DeviceConfig> CREATOR = new Parcelable.Creator<DeviceConfig>() {
        @Override
        public DeviceConfig createFromParcel(Parcel in) {
            return new DeviceConfig(in);
        }

        @Override
        public DeviceConfig[] newArray(int size) {
            return new DeviceConfig[size];
        }
    };

    /**
     * Zero declares that no file descriptors are in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isAutoRun() {
        return autoRun;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isRepeat() {
        return repeat;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout runs: enabled as a byte; interval, duration, threshold, level and count as
        // ints; repeat, vibrate and sound as bytes; startHour and endHour as ints; lightOn,
        // autoRun and notify as bytes; then minValue through offset as ten ints.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(interval);
        dest.writeInt(duration);
        dest.writeInt(threshold);
        dest.writeInt(level);
        dest.writeInt(count);
        dest.writeByte((byte) (repeat ? 1 : 0));
        dest.writeByte((byte) (vibrate ? 1 : 0));
        dest.writeByte((byte) (sound ? 1 : 0));
        dest.writeInt(startHour);
        dest.writeInt(endHour);
        dest.writeByte((byte) (lightOn ? 1 : 0));
        dest.writeByte((byte) (autoRun ? 1 : 0));
        dest.writeByte((byte) (notify ? 1 : 0));
        dest.writeInt(minValue);
        dest.writeInt(maxValue);
        dest.writeInt(sensitivity);
        dest.writeInt(delay);
        dest.writeInt(timeout);
        dest.writeInt(mode);
        // A new field belongs after offset, both here and at the same position in the constructor,
        // so the existing order is kept intact.
        dest.writeInt(peak);
        dest.writeInt(low);
        dest.writeInt(high);
        dest.writeInt(offset);
    }

    public boolean isSound() {
        return sound;
    }
}
