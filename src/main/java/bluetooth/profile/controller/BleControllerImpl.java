package bluetooth.profile.controller;

import android.content.Context;

import app.bluetooth.connect.ConnectController;

public class BleControllerImpl implements BleController {
    public final ConnectController connectController;
    public final Context context;

    public BleControllerImpl(ConnectController connectController, Context context) {
        this.connectController = connectController;
        this.context = context;
    }
}
