package bluetooth.profile.controller;

/**
 * Device controller of the BLE stack (BleManager.getController()): the band settings the app's
 * system page switches (SystemFragment).
 */
public interface BleController {
    /** How many seconds the band's screen stays on. */
    void setScreenSaverTime(int seconds);

    /** All-day heart-rate (HRV) monitoring on or off. */
    void setAllDayHrv(boolean enabled);

    /** Real-time heart-rate (HRV) measuring on or off. */
    void setRealTimeHrv(boolean enabled);

    /** Raise-to-wake display ("hand show") on or off. */
    void setHandShow(boolean enabled);
}
