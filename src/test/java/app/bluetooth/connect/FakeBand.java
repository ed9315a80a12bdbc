package app.bluetooth.connect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.receiver.CommandSender;
import bluetooth.profile.BleContext;
import bluetooth.profile.HPlusProfile;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A band with the HPlus service on a Robolectric BluetoothGatt, joined as BleManager joins the
 * parts: ConnectController, BleContext and CommandSender. Records every frame written to it.
 */
public class FakeBand extends ConnectController {
    public final List<byte[]> primary = Collections.synchronizedList(new ArrayList<>());
    public final List<byte[]> secondary = Collections.synchronizedList(new ArrayList<>());
    public final BluetoothGattCharacteristic secondaryNotify;
    public final BluetoothDevice device;
    public final BleContext context;
    public final CommandSender sender = new CommandSender();
    public BluetoothGatt gatt;

    public FakeBand() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("HPlus");
        secondaryNotify = characteristic(HPlusProfile.SECONDARY_NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        context = new BleContext(app, asController());
        sender.setConnection(context);
        init(context, sender, BluetoothAdapter.getDefaultAdapter());
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties, 0);
        ch.addDescriptor(new BluetoothGattDescriptor(HPlusProfile.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        return ch;
    }

    /**
     * Connects the BleContext and lets it discover the service.
     */
    public ShadowBluetoothGatt connect() {
        BluetoothGattService service = new BluetoothGattService(HPlusProfile.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = characteristic(HPlusProfile.NOTIFY_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(notify);
        service.addCharacteristic(characteristic(HPlusProfile.WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(secondaryNotify);
        service.addCharacteristic(characteristic(HPlusProfile.SECONDARY_WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        context.connect(device);
        gatt = context.gatt;
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.allowCharacteristicNotification(secondaryNotify);
        shadow.notifyConnection(device.getAddress());
        return shadow;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        boolean second = characteristic.getUuid().equals(HPlusProfile.SECONDARY_WRITE_UUID);
        (second ? secondary : primary).add(characteristic.getValue().clone());
    }

    /**
     * Waits for the WriteThread until the secondary channel has seen count frames.
     */
    public byte[] awaitSecondary(int count) throws InterruptedException {
        for (int i = 0; i < 200 && secondary.size() < count; i++) {
            Thread.sleep(10);
        }
        return secondary.size() < count ? null : secondary.get(count - 1);
    }
}
