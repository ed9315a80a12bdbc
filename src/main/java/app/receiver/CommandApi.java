/*
 * Declares the commands the app can issue to a connected device, from mode starts and numeric
 * settings to text, clock and language frames and whole configuration objects. Every call returns
 * nothing and reports no outcome. Response strings from the device reach callers through
 * ResponseListener objects, which are registered with addListener and dropped with removeListener.
 * CommandSender in this package implements it by packing each call's arguments into byte frames.
 * sendDate, sendTime and sendLanguage take no arguments because the implementation reads the clock
 * or locale itself.
 */
package app.receiver;

import app.sleep.AlarmConfig;
import app.sleep.DeviceConfig;
import app.sleep.DeviceStatus;

import java.util.List;

public interface CommandApi {
    void startAutoMode();

    void setSpeed(int speed);

    void setPair(int sys, int dia);

    void setRange(int sy1, int sy2, int di1, int di2);

    void setTimer(int totalSeconds, int hour, int minute, int second, int mode);

    void setSchedule(int startTime, int endTime, int interval, int repeat, int count, int duration);

    void sendSettings(DeviceConfig config);

    void sendStatus(DeviceStatus status);

    void addListener(ResponseListener l);

    void sendText(String text);

    void sendItems(List<AlarmConfig> items);

    void setEnabled(boolean enabled);

    void setConfig(boolean control, int interval, int val1, int val2, int val3, int val4);

    void stop();

    void setBrightness(int brightness);

    void setPosition(int x, int y);

    void setWindow(int x1, int y1, int x2, int y2);

    void removeListener(ResponseListener listener);

    void sendTitle(String title);

    void setInverted(boolean enabled);

    void calibrate();

    void setBacklight(int level);

    void sendUnicodeHex(String text);

    void setBeep(boolean enabled);

    void sendDate();

    void setContrast(int contrast);

    void sendMessage(String text);

    void setSound(boolean enabled);

    void clear();

    void setSpeedLevel(int level);

    void sendTextOverlay(String text);

    void setLed(boolean enabled);

    void sendTime();

    void setFont(int opt);

    void setDisplay(boolean enabled);

    void sendLanguage();

    void setIndicator(int type);

    void setAutoOff(boolean autoOff);

    void startTest();

    void setDelay(int seconds);

    void reboot();

    void setBaud(int baud);

    void flush();

    void setTimeout(int seconds);

    void clearScreen();

    void close();

    void open();

    void sendPing();

    void sendSleep();

    void startMode2();

    void sendAck();

    void startMode3();
}
