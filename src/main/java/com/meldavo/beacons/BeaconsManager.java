package com.meldavo.beacons;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cyrevik.androidsdk.BeaconService;
import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.receiver.CyreVikNotificationReceiver;

/**
 * Class responsible for managing beacons features, check whether beacons service is available,
 * scanning and enabling beacons service
 *
 */
public class BeaconsManager {
    /**
     * Process-wide instance; it keeps the Context it was first created with, and later getInstance
     * calls ignore their argument.
     */
    static volatile BeaconsManager instance = null;
    Context context;
    private boolean bluetoothEnabledByManager = false;

    public BeaconsManager(Context context) {
        this.context = context;
    }

    /**
     * Creates singleton of BeaconsManager
     */
    public static BeaconsManager getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed it from creating two managers.
        if (instance == null) {
            synchronized (BeaconsManager.class) {
                if (instance == null) {
                    // The application context is stored so the singleton never holds on to an
                    // Activity.
                    instance = new BeaconsManager(context
                            .getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Starts Beacons scanning
     */
    public void startScanning(Context context) {
        try {
            // Bluetooth is switched on before any provider is set up; an adapter that is already
            // on is left alone.
            if (!isBluetoothEnabled()) {
                enableBluetooth();
                bluetoothEnabledByManager = true;
            }
            // The user's choice is stored first, so it is kept even if provider setup below
            // throws. Any exception here is only logged, and the caller cannot tell that scanning
            // failed.
            setBeaconEnabledByUser(true);
            setStartBeaconService();
            // The provider name from the event decides which SDK starts; a name matching neither
            // still stores the flags but starts no provider.
            if (isDalronorServiceAvailable()) {
                MultiEventsApplication.getInstance().initializeDalronorBeacons();
            }
            if (isCyreVikServiceAvailable()) {
                BeaconService.init(context, EventsManager.getInstance().getBeaconApiKey());
                BeaconService.registerReceiver(context, new CyreVikNotificationReceiver(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops Beacons scanning
     */
    void stopBeaconsScanning(Context context) {
        // Teardown order: stored choice off, provider stopped, terminated flag set, then Bluetooth
        // off if this class turned it on. Unlike startScanning, exceptions here reach the caller.
        setBeaconEnabledByUser(false);
        if (isDalronorServiceAvailable()) {
            MultiEventsApplication.getInstance().getDalronorBootstrapper().disableServiceCompletely(context);
        } else if (isCyreVikServiceAvailable()) {
            BeaconService.terminate(context);
        }
        terminateBeaconService();
        // Bluetooth is turned off only if this class turned it on.
        if (bluetoothEnabledByManager) {
            disableBluetooth();
            bluetoothEnabledByManager = false;
        }
    }

    public boolean isBeaconsEnabled() {
        // Same as isBeaconServiceAvailable plus the user's choice; with no stored choice this
        // defaults to enabled.
        return EventsManager.getInstance().isBeaconsEnabled() && isLEBluetoothAvailable() && isBeaconServiceAvailable() && isBeaconEnabledByUser();
    }

    public boolean isBeaconServiceAvailable() {
        // Needs the event's beacon flag, BLE hardware, and a non-null, non-empty API key.
        return EventsManager.getInstance().isBeaconsEnabled() && isLEBluetoothAvailable() && !TextUtils.isEmpty(EventsManager.getInstance().getBeaconApiKey());
    }

    public boolean isDalronorServiceAvailable() {
        // Case-insensitive, so "Dalronor" and "DALRONOR" both match.
        return EventsManager.getInstance().getBeaconService().equalsIgnoreCase("dalronor");
    }

    public boolean isCyreVikServiceAvailable() {
        return EventsManager.getInstance().getBeaconService().equalsIgnoreCase("cyrevik");
    }

    /**
     * Set whether beacons service start
     */
    public void setStartBeaconService() {
        // Starting also clears the terminated flag.
        EventsManager.getEventSharedPreferences(context.getApplicationContext())
                .edit()
                .putBoolean("BEACONS_SERVICE_STARTED",
                        true)
                .putBoolean("BEACONS_SERVICE_TERMINATED",
                        false)
                .apply();
    }

    /**
     * Get whether beacons service start
     */
    public boolean isBeaconServiceStarted() {
        // Reads false until setStartBeaconService has run.
        final boolean beaconsTerminated = EventsManager
                .getEventSharedPreferences(context.getApplicationContext())
                .getBoolean("BEACONS_SERVICE_STARTED", false);
        return beaconsTerminated;
    }

    /**
     * Set whether beacons service terminated
     */
    public void terminateBeaconService() {
        // STARTED stays true: BaseActivity.startBeaconService starts scanning only while it is
        // false, so clearing it would restart beacons the user turned off.
        EventsManager.getEventSharedPreferences(context.getApplicationContext())
                .edit()
                .putBoolean("BEACONS_SERVICE_TERMINATED",
                        true)
                .apply();
    }

    /**
     * Get whether beacons service terminated
     */
    public boolean isBeaconServiceTerminated() {
        final boolean beaconsTerminated = EventsManager
                .getEventSharedPreferences(context.getApplicationContext())
                .getBoolean(
                        "BEACONS_SERVICE_TERMINATED",
                        false);
        return beaconsTerminated;
    }

    /**
     * Set beacon start screen displayed
     */
    public void setBeaconStartScreenDisplayed(boolean isDisplayed) {
        EventsManager.getEventSharedPreferences(context)
                .edit()
                .putBoolean(
                        "BEACONS_START_SCREEN_DISPLAYED",
                        isDisplayed)
                .apply();

    }

    /**
     * Get whether beacon start screen displayed
     */
    public boolean isBeaconStartScreenDisplayed() {
        final boolean beaconsStartScreenDisplayed = EventsManager
                .getEventSharedPreferences(context.getApplicationContext())
                .getBoolean(
                        "BEACONS_START_SCREEN_DISPLAYED",
                        false);
        return beaconsStartScreenDisplayed;
    }

    /**
     * Set Beacons enabled by user. Set when the user starts or stops beacons scanning
     */
    public void setBeaconEnabledByUser(boolean isBeaconEnabledByUser) {
        EventsManager.getEventSharedPreferences(context)
                .edit()
                .putBoolean("BEACONS_ENABLED_BY_USER",
                        isBeaconEnabledByUser).apply();
    }

    /**
     * Get whether Beacons enabled by user. True unless the user has stopped beacons scanning
     */
    public boolean isBeaconEnabledByUser() {
        // Defaults to true, so a user counts as opted in until they stop scanning.
        final boolean beaconEnabledByUser = EventsManager
                .getEventSharedPreferences(context.getApplicationContext())
                .getBoolean(
                        "BEACONS_ENABLED_BY_USER",
                        true);
        return beaconEnabledByUser;
    }

    /**
     * Check if Bluetooth is enabled. Indicates whether Bluetooth is currently enabled and ready for use
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, which is reported as not enabled.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Check whether Bluetooth Low Energy is available on the device. Beacons service uses Bluetooth
     * Low Energy technology
     */
    private boolean isLEBluetoothAvailable() {
        // Checks hardware support only, not whether Bluetooth is currently on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Turns Bluetooth on, if the device has an adapter
     */
    private void enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) mBluetoothAdapter.enable();
    }

    /**
     * Turns Bluetooth off, if the device has an adapter
     */
    private void disableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) mBluetoothAdapter.disable();
    }
}
