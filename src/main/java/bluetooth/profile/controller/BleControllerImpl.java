/*
 * Forwards each BleController setting to the shared stack's CommandApi, looked up afresh on every
 * call through sender(). While the connection controller reports no connection, sender() returns
 * null and the setting is dropped without an error and without being queued.
 */
package bluetooth.profile.controller;

import android.content.Context;

import app.bluetooth.connect.ConnectController;
import app.receiver.CommandApi;
import bluetooth.profile.BleManager;

/**
 * Sends each setting as one band command through the stack's CommandSender, and only while the
 * ConnectController holds a connection (the sender has no connection to write to before that).
 * CommandApi's method names do not name these settings; the frames are: screen time 0B + seconds,
 * all-day heart rate 35 0A/FF, heart-rate measuring 32 0B/16, raise-to-wake 3A 01/00.
 */
public class BleControllerImpl implements BleController {
    public final ConnectController connectController;
    public final Context context;

    public BleControllerImpl(ConnectController connectController, Context context) {
        this.connectController = connectController;
        this.context = context;
    }

    private CommandApi sender() {
        // The sender is not cached, so each call uses whatever BleManager returns at that moment.
        return connectController.isConnected() ? BleManager.getInstance().getSender() : null;
    }

    @Override
    public void setScreenSaverTime(int seconds) {
        CommandApi sender = sender();
        // The seconds are passed on unchanged; no range is checked here.
        if (sender != null) sender.setContrast(seconds);
    }

    @Override
    public void setAllDayHrv(boolean enabled) {
        CommandApi sender = sender();
        // A setting dropped while disconnected is not resent once the band connects.
        if (sender != null) sender.setSound(enabled);
    }

    @Override
    public void setRealTimeHrv(boolean enabled) {
        CommandApi sender = sender();
        // The boolean goes straight through; true and false each map to one of the two frames
        // named above.
        if (sender != null) sender.setDisplay(enabled);
    }

    @Override
    public void setHandShow(boolean enabled) {
        CommandApi sender = sender();
        if (sender != null) sender.setBeep(enabled);
    }
}
