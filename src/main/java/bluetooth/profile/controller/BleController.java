package bluetooth.profile.controller;

/**
 * Device controller of the BLE stack (BleManager.getController()). No caller uses a member yet.
 */
public interface BleController {
}
