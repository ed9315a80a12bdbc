/*
 * Holds one shared Bluetooth LE manager that wires a scanner, a BleContext profile, a
 * CommandSender and a ConnectController together and exposes them through BleFacade. Builder.build
 * fetches the singleton, stores the auto-connect flag and mode, then calls initialize with a
 * Context, which looks up the system BluetoothManager and adapter and builds the parts in one
 * pass. Each getter creates a missing part on demand, so any of the guarded parts made before
 * initialize keeps that pass from running. onDestroy stops, releases and clears the parts but
 * keeps the context, adapter and the singleton itself.
 */
package bluetooth.profile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import app.bluetooth.connect.ConnectControl;
import app.bluetooth.connect.ConnectController;
import app.receiver.CommandApi;
import app.receiver.CommandSender;
import bluetooth.profile.callbacks.BleCallbacks;
import bluetooth.profile.callbacks.BleCallbacksImpl;
import bluetooth.profile.controller.BleController;
import bluetooth.profile.controller.BleControllerImpl;
import bluetooth.profile.facade.BleFacade;
import bluetooth.profile.scanner.Scanner;
import bluetooth.profile.scanner.ScannerImpl;

public class BleManager implements BleFacade {
    public final static String TAG = "d.l.b.d";

    /**
     * Receives the Builder's mode through applyState; it is not read anywhere in this class.
     */
    public int connectionState;

    /**
     * Read once, in initialize, when it is handed to the new connection manager; later changes are
     * not passed on.
     */
    public boolean autoConnect;

    /**
     * Set only by initBluetooth: true exactly when an adapter was obtained.
     */
    public boolean available;

    public Context context;

    public BluetoothDevice device;

    public BleContext profile;

    public Scanner scanner;

    public ConnectControl connectionManager;

    public CommandApi sender;

    public BluetoothAdapter bluetoothAdapter;

    public BluetoothManager bluetoothManager;

    public BleCallbacks callbacks;

    public BleController controller;

    private void setConnectionState(int state) {
        this.connectionState = state;
    }

    private void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * Runs on every build call, so a second build refreshes the context and adapter, but the parts
     * are created only when scanner, profile, sender, connectionManager and callbacks are all
     * still null.
     */
    private void initialize(Context context) {
        this.context = context;
        initBluetooth();
        if (scanner == null &&
                profile == null &&
                sender == null &&
                connectionManager == null &&
                callbacks == null) {
            ScannerImpl scanner = new ScannerImpl();
            scanner.setAdapter(bluetoothAdapter);
            this.scanner = scanner;
            ConnectController connectionManager = new ConnectController();
            // The profile gets the controller view of the connection manager before init runs,
            // because init in turn needs the finished profile and sender.
            BleContext profile = new BleContext(this.context, connectionManager.asController());
            this.profile = profile;
            CommandSender sender = new CommandSender();
            sender.setConnection(profile);
            this.sender = sender;
            // Called only after the profile and sender exist, so the connection manager receives
            // non-null collaborators on this path.
            connectionManager.init(this.profile, sender, bluetoothAdapter);
            this.connectionManager = connectionManager;
            // The autoConnect flag must already be set here, which is why Builder.build applies it
            // before the context.
            connectionManager.setAutoReconnect(autoConnect);
            callbacks = new BleCallbacksImpl(this,this.context);
            controller = new BleControllerImpl(connectionManager,this.context);
        }
    }

    private BluetoothAdapter getBluetoothAdapter(){
        return bluetoothAdapter;
    }

    /**
     * Double-checked locking creates at most one instance per class loader; the returned BleFacade
     * is cast back to BleManager by Builder.build.
     */
    public static BleFacade getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    public static BleManager instance;

    /**
     * Requires a non-null context for the first lookup; the BluetoothManager is cached, but the
     * adapter is fetched again on each call.
     */
    private void initBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                // Bluetooth service not available on this platform
                available = false;
            }
        }
        if (bluetoothManager != null) bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            // No Bluetooth adapter on this device
            available = false;
        } else {
            available = true;
        }
    }

    @Override
    public boolean isConnected() {
        // Requires a connection manager made by initialize or one of the getters; this method does
        // not create one.
        return connectionManager.isConnected();
    }

    @Override
    public BleCallbacks getCallbacks() {
        if(callbacks == null)
            callbacks = new BleCallbacksImpl(this,context);
        return callbacks;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public Scanner getScanner() {
        // When no adapter is known yet, it is resolved through the context if one is set, or from
        // the platform default adapter otherwise.
        if (scanner == null) {
            ScannerImpl scanner = new ScannerImpl();
            if(bluetoothAdapter == null) {
                if (context != null) initBluetooth();
                else bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            scanner.setAdapter(bluetoothAdapter);
            this.scanner = scanner;
        }
        return scanner;
    }

    @Override
    public ConnectControl getConnectionManager() {
        // Lazily created outside initialize; profile may still be null here.
        if (connectionManager == null) {
            ConnectController connectionManager = new ConnectController();
            if(sender == null){
                CommandSender sender = new CommandSender();
                sender.setConnection(profile);
                this.sender = sender;
            }
            // The cast holds because every sender assigned in this class is a CommandSender.
            connectionManager.init(this.profile, (CommandSender) this.sender, bluetoothAdapter);
            this.connectionManager = connectionManager;
        }
        return connectionManager;
    }

    @Override
    public BleController getController() {
        // Builds a connection manager the same way as getConnectionManager when none exists, then
        // wraps whichever connection manager is present in a BleControllerImpl.
        if(controller == null){
            if(connectionManager == null){
                ConnectController connectionManager = new ConnectController();
                if(sender == null){
                    CommandSender sender = new CommandSender();
                    sender.setConnection(profile);
                    this.sender = sender;
                }
                connectionManager.init(this.profile, (CommandSender) this.sender, bluetoothAdapter);
                this.connectionManager = connectionManager;
                controller = new BleControllerImpl(connectionManager,context);
            }
            else {
                // The cast requires the stored connection manager to be a ConnectController, which
                // is the only type this class assigns to it.
                controller = new BleControllerImpl((ConnectController) connectionManager,context);
            }
        }
        return controller;
    }



    @Override
    public CommandApi getSender() {
        // A sender made here is bound to whatever profile is set now, which is null until
        // initialize has run.
        if (sender == null) {
            CommandSender sender = new CommandSender();
            sender.setConnection(profile);
            this.sender = sender;
        }
        return sender;
    }

    @Override
    public BluetoothDevice getDevice() {
        // Creates and initialises a connection manager first if needed, so the device lookup
        // always has one to ask.
        if (connectionManager == null) {
            ConnectController connectionManager = new ConnectController();
            if(sender == null){
                CommandSender sender = new CommandSender();
                sender.setConnection(profile);
                this.sender = sender;
            }
            connectionManager.init(this.profile, (CommandSender) this.sender, bluetoothAdapter);
            this.connectionManager = connectionManager;
        }
        return connectionManager.getConnectedDevice();
    }

    /**
     * Stops the scanner, releases the connection manager, resets the sender and releases the
     * profile, in that order, then nulls them; since all guarded parts end up null, a later
     * Builder.build rebuilds them through initialize.
     */
    @Override
    public void onDestroy() {
        if (scanner != null) ((ScannerImpl) scanner).stop();
        scanner = null;
        if(connectionManager != null) ((ConnectController) connectionManager).release();
        connectionManager = null;
        if(sender != null) ((CommandSender)sender).reset();
        sender = null;
        if (profile != null) profile.release();
        profile = null;
        device = null;
        callbacks = null;
        controller = null;
    }


    /**
     * Collects settings that build applies to the shared instance; mode ends up in
     * connectionState.
     */
    public static class Builder {

        public int mode;

        public boolean autoConnect;


        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        /**
         * Applies auto-connect first, then the mode, then the context, because initialize reads
         * autoConnect when it wires the connection manager.
         */
        public BleManager build(Context context) {
            BleManager instance = (BleManager) getInstance();
            applyAutoConnect(instance,autoConnect);
            applyState(instance,mode);
            applyContext(instance,context);
            return instance;
        }

    }


    public static void applyState(BleManager instance, int state){
        instance.setConnectionState(state);
    }

    public static void applyAutoConnect(BleManager instance, boolean autoConnect){
        instance.setAutoConnect(autoConnect);
    }

    public static void applyContext(BleManager instance, Context context){
        instance.initialize(context);
    }

}
