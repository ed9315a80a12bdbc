/*
 * Implements the empty BleCallbacks interface: it keeps the manager and context it was built with
 * and adds no behaviour.
 */
package bluetooth.profile.callbacks;

import android.content.Context;

import bluetooth.profile.BleManager;

public class BleCallbacksImpl implements BleCallbacks {
    public final BleManager manager;
    public final Context context;

    public BleCallbacksImpl(BleManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }
}
