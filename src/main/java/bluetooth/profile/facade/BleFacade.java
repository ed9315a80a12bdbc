/*
 * Gathers the BLE stack's parts behind one interface, so app code reaches state queries, the
 * scanner, connection manager, controller and command sender through one object. onDestroy ends
 * the stack's life.
 */
package bluetooth.profile.facade;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.connect.ConnectControl;
import app.receiver.CommandApi;
import bluetooth.profile.callbacks.BleCallbacks;
import bluetooth.profile.controller.BleController;
import bluetooth.profile.scanner.Scanner;

/**
 * Public face of the BLE stack (BleManager.getInstance()).
 */
public interface BleFacade {
    boolean isConnected();

    boolean isAvailable();

    BleCallbacks getCallbacks();

    Scanner getScanner();

    ConnectControl getConnectionManager();

    BleController getController();

    CommandApi getSender();

    BluetoothDevice getDevice();

    void onDestroy();
}
