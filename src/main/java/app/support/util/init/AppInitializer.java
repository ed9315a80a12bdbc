/*
 * Single static entry point for start-up work. It builds the BLE stack through BleManager.Builder
 * with mode 0 and auto-connect on, then initialises ZSystem with the application and sets its
 * display range. It has a private constructor and no state.
 */
package app.support.util.init;

import android.app.Application;

import com.caltetix.biobridge.zebra.ZSystem;

import bluetooth.profile.BleManager;

/**
 * Start-up work of the app that BaseApplication hands over: builds the band's BLE stack (the shared
 * BleManager, reconnecting on its own to the saved band) and gives the code-built views (zebra) the
 * application context and their design width (375 units).
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Application application) {
        new BleManager.Builder()
                .setMode(0)
                .setAutoConnect(true)
                .build(application);
        ZSystem.init(application);
        ZSystem.setDisplayRange(375);
    }
}
