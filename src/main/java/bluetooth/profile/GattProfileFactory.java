/*
 * Returns a new HPlusProfile when the GATT server passes HPlusProfile.isSupported, otherwise null.
 */
package bluetooth.profile;

import android.bluetooth.BluetoothGatt;

public class GattProfileFactory {

    public static HPlusProfile createProfile(BluetoothGatt gatt) {
        if (HPlusProfile.isSupported(gatt)) return new HPlusProfile();

        return null;
    }
}
