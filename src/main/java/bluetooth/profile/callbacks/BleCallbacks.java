package bluetooth.profile.callbacks;

/**
 * App-level callbacks of the BLE stack (BleManager.getCallbacks()). No caller uses a member yet.
 */
public interface BleCallbacks {
}
