/*
 * Application object owning app-wide beacon, location, sensor and dialog state. onCreate sets up
 * the API base URL, loading dialog, image cache, an unconnected location client, a screen
 * receiver, the accelerometer and motion detector, the database, the initial connection state and
 * the beacon registry, and starts scanning when Bluetooth with BLE is on. With the screen on,
 * scanning runs directly; with it off, accelerometer events feed MovementDetector, whose
 * BluetoothToggleListener starts or stops scanning. The package-private flags are read and written
 * directly by BluetoothStateReceiver, BluetoothToggleListener and the scan tasks.
 */
package com.talronor.wszystko;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talronor.wszystko.activities.BeaconActivity;
import com.talronor.wszystko.activities.MainActivity;
import com.talronor.wszystko.beacon.BeaconRegistry;
import com.talronor.wszystko.beacon.BeaconService;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.beaconmodel.DialogState;
import com.talronor.wszystko.data.DatabaseAdapter;
import com.talronor.wszystko.listeners.ConnectionStateListener;
import com.talronor.wszystko.net.ApiClient;
import com.talronor.wszystko.net.model.DetailsResponse;
import com.talronor.wszystko.util.MovementDetector;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApplication extends Application implements SensorEventListener, ConnectionCallbacks, OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    public ProgressDialog loadingDialog;
    /**
     * True while registered for accelerometer events; startSensors and stopSensors check it so
     * they do not register twice or unregister needlessly.
     */
    boolean sensorListening;
    /**
     * Whether a scan was last started rather than stopped; written here, by the scan tasks and by
     * BluetoothToggleListener.
     */
    boolean scanning;
    private boolean bluetoothEnabled;
    /**
     * Screen interactivity, read in onCreate and updated by handleScreenState.
     */
    boolean screenOn;
    /**
     * Gates the location client: connectGoogleApi connects only while it is true, and fixes clear
     * registry state only then; onCreate and disconnectLocation set it false.
     */
    boolean locationClientActive;
    private boolean rangingEnabled = true;
    private Context activityContext;

    /**
     * Created in onCreate on the main looper; getBeaconScanner also creates it if still null.
     */
    BeaconRegistry beaconScanner;
    /**
     * Raw list of ConnectionStateListener objects; setConnectionState casts each element.
     */
    private ArrayList listeners = new ArrayList();
    private ConnectionState connectionState = ConnectionState.UNKNOWN;
    /**
     * DialogState entries for dialogs opened through showDialog, looked up by card position.
     */
    private List dialogs = new ArrayList();
    private Context dialogContext;
    private SensorManager sensorManager;
    private PowerManager powerManager;
    private Sensor accelerometer;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver bluetoothReceiver;
    private DatabaseAdapter databaseAdapter;
    private BeaconActivity activityHost;
    /**
     * Static, so once getApiClient creates it, one client serves the whole process.
     */
    private static ApiClient apiClient;
    public MainActivity mainActivity;
    MovementDetector motionHandler;

    public ConnectionState getConnectionState() {
        return this.connectionState;
    }

    /**
     * The entry is recorded before show(), so even if show() throws, which is silently ignored,
     * the dismiss methods can still find it.
     */
    public void showDialog(AlertDialog dialog, String name, int cardPosition) {
        DialogState dialogState = new DialogState();
        dialogState.setMessage(name);
        dialogState.setDialog(dialog);
        dialogState.setPosition(cardPosition);
        this.dialogs.add(dialogState);
        try {
            dialog.show();
        } catch (Exception ignored) {
        }

    }

    public void setDialogContext(Context context) {
        this.dialogContext = context;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored; otherwise the fix is kept and, when the registry exists and the
        // location client is active, registry state is cleared on every fix.
        if (location != null) {
            this.lastLocation = location;

            if (this.beaconScanner != null && this.locationClientActive) {
                this.beaconScanner.clearState();
            }
        }

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Asks for high-accuracy fused updates every 5000 ms, delivered to onLocationChanged.
        this.locationRequest = LocationRequest.create();
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest.setInterval(5000L);
        com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, this.locationRequest, this);
    }

    public void setActivityHost(BeaconActivity activityHost) {
        this.activityHost = activityHost;
    }

    public void addListener(ConnectionStateListener listener) {
        // Equal listeners are not added twice.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    public void removeListener(ConnectionStateListener listener) {
        this.listeners.remove(listener);
    }

    public void forwardBeaconEvent(DetailsResponse details, BeaconNotice notice, String id) {
        if (this.beaconScanner != null) {
            this.beaconScanner.forwardNotification(details, notice, id);
        }

    }

    /**
     * No-op when the state is unchanged. Nulls are purged, then listeners are notified in
     * insertion order; a listener must not add or remove listeners in its callback, since the loop
     * walks the live list.
     */
    public void setConnectionState(ConnectionState newState) {
        if (newState != this.connectionState) {
            this.connectionState = newState;
            this.listeners.removeAll(Collections.singleton(null));
            for (Object obj : this.listeners) {
                ConnectionStateListener listener = (ConnectionStateListener) obj;
                listener.onConnectionStateChanged(newState);
            }
        }

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // The rebuilt client connects only if locationClientActive is true.
        this.connectGoogleApi();
    }

    public void setRangingEnabled(boolean rangingEnabled) {
        this.rangingEnabled = rangingEnabled;
    }

    /**
     * Suspension is ignored; no reconnect is attempted.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    public ApiClient getApiClient() {
        // Built lazily with the application context.
        if (apiClient == null) {
            apiClient = new ApiClient(this.getApplicationContext());
        }
        return apiClient;
    }

    /**
     * Dismisses and removes only the first entry with a matching position; null entries are
     * skipped, and a position with no entry changes nothing.
     */
    public void dismissDialog(int pos) {
        int index = -1;

        for (int i = 0; i < this.dialogs.size(); ++i) {
            DialogState dialogState = (DialogState) this.dialogs.get(i);
            if (dialogState != null && dialogState.getPosition() == pos) {
                if (dialogState.getDialog() != null) {
                    dialogState.getDialog().dismiss();
                }
                index = i;
                break;
            }
        }

        if (index != -1) {
            this.dialogs.remove(index);
        }

    }

    public void setActivityContext(Context context) {
        this.activityContext = context;
    }

    /**
     * Checks the most recent task: true only when one exists and its top activity belongs to
     * another package, false for an empty task list.
     */
    public boolean isAppInBackground() {
        ActivityManager am = (ActivityManager) this.getSystemService("activity");
        List taskInfo = am.getRunningTasks(1);
        return !taskInfo.isEmpty() && !((ActivityManager.RunningTaskInfo) taskInfo.get(0)).topActivity.getPackageName().equals(this.getPackageName());
    }

    public boolean isBluetoothSupported() {
        // A null default adapter means the device has no Bluetooth.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean hasBleFeature() {
        return this.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    public void disconnectLocation() {
        // Cleared before disconnecting so a later connectGoogleApi does not reconnect and fixes
        // stop clearing registry state.
        this.locationClientActive = false;
        this.googleApiClient.disconnect();
    }

    public void startSensors() {
        if (!this.sensorListening) {
            // Accelerometer events arrive at the UI rate and go to onSensorChanged.
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);
            this.sensorListening = true;
        }

    }

    public void stopSensors() {
        if (this.sensorListening) {
            // Unregisters this listener from every sensor.
            this.sensorManager.unregisterListener(this);
            this.sensorListening = false;
        }

    }

    /**
     * Dismisses each recorded dialog that still holds one, then empties the list.
     */
    public void dismissAllDialogs() {
        for (Object obj : this.dialogs) {
            DialogState dialogState = (DialogState) obj;
            if (dialogState.getDialog() != null) {
                dialogState.getDialog().dismiss();
            }
        }

        this.dialogs.clear();
    }

    public Context getActivityContext() {
        return this.activityContext;
    }

    public BeaconRegistry getBeaconScanner() {
        if (this.beaconScanner == null) {
            // Created with a handler on the main looper.
            this.beaconScanner = new BeaconRegistry(this, new Handler(this.getMainLooper()));
        }
        return this.beaconScanner;
    }

    public DatabaseAdapter getDatabaseAdapter() {
        return this.databaseAdapter;
    }

    public boolean isScreenOn() {
        return this.screenOn;
    }

    public void releaseBeaconService() {
        this.stopService(new Intent(this, BeaconService.class));
    }

    public boolean isRangingEnabled() {
        return this.rangingEnabled;
    }

    public BeaconActivity getActivityHost() {
        return this.activityHost;
    }


    /**
     * Below API level 20 (KITKAT_WATCH) only isScreenOn exists; later levels use isInteractive.
     */
    @SuppressLint("NewApi")
    private boolean isScreenInteractive(PowerManager pm) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? pm.isScreenOn() : pm.isInteractive();
    }

    /**
     * Screen on: stop motion sensing and start the test scan directly if not scanning, Bluetooth
     * is on and BLE is present. Screen off: reset the detector and register the accelerometer so
     * movement controls scanning. screenOn is stored after either branch.
     */
    void handleScreenState(boolean isScreenOn) {
        if (isScreenOn) {
            if (this.sensorListening) {
                this.stopSensors();
            }

            if (!this.scanning && this.beaconScanner.isBluetoothOn() && this.hasBleFeature()) {
                this.beaconScanner.startTestScan();
                this.scanning = true;
            }
        } else {
            if (!this.sensorListening) {
                this.motionHandler.reset();
                this.startSensors();
            }
        }
        this.screenOn = isScreenOn;
    }

    private BroadcastReceiver createScreenReceiver() {
        return new ScreenStateReceiver(this);
    }

    private void connectGoogleApi() {
        // A connected client is disconnected first, then a fresh one is built with the same
        // callbacks.
        if (this.googleApiClient.isConnected()) {
            this.googleApiClient.disconnect();
        }

        this.googleApiClient = (new GoogleApiClient.Builder(this.getApplicationContext()))
                .addApi(com.google.android.gms.location.LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (this.locationClientActive) {
            this.googleApiClient.connect();
        }

    }

    private MovementDetector createMotionHandler() {
        // Movement results reach BluetoothToggleListener, which starts or stops scanning.
        return new MovementDetector(new BluetoothToggleListener(this));
    }

    private BroadcastReceiver createBluetoothReceiver() {
        return new BluetoothStateReceiver(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything creates an ApiClient.
        ApiClient.baseUrl = getString(R.string.api_base_url);
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setIndeterminate(true);
        this.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setMessage(this.getString(R.string.loading));
        // Caps the image memory cache at 25% of the app's available memory.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .memoryCacheSizePercentage(25)
                .build();
        ImageLoader.getInstance().init(config);
        this.locationClientActive = false;
        // Built but not connected here.
        this.googleApiClient = (new GoogleApiClient.Builder(this.getApplicationContext())).addApi(com.google.android.gms.location.LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        this.powerManager = (PowerManager) this.getSystemService("power");
        // Decides below whether motion sensing starts.
        this.screenOn = this.isScreenInteractive(this.powerManager);
        this.screenReceiver = this.createScreenReceiver();
        // One receiver instance handles both screen-on and screen-off.
        this.registerReceiver(this.screenReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
        this.registerReceiver(this.screenReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        this.sensorManager = (SensorManager) this.getSystemService("sensor");
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.sensorListening = false;
        this.motionHandler = this.createMotionHandler();
        // Reset before the accelerometer may be registered, which happens only while the screen is
        // off.
        this.motionHandler.reset();
        if (!this.screenOn) {
            this.startSensors();
        }

        this.databaseAdapter = new DatabaseAdapter(this);
        // open() returns the adapter kept from here on.
        this.databaseAdapter = this.databaseAdapter.open();
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService("connectivity");
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Maps by ordinal, so NetworkInfo.State.CONNECTED (ordinal 1) becomes
            // ConnectionState.CONNECTED; with no active network the state stays UNKNOWN and no
            // listener is called.
            this.setConnectionState(ConnectionState.values()[activeNetwork.getState().ordinal()]);
        }

        this.beaconScanner = new BeaconRegistry(this, new Handler(this.getMainLooper()));
        // Only with Bluetooth and BLE is the state receiver registered and a scan possible;
        // otherwise scanning starts false.
        if (this.isBluetoothSupported() && this.hasBleFeature()) {
            this.bluetoothReceiver = this.createBluetoothReceiver();
            this.registerReceiver(this.bluetoothReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
            // An already enabled adapter gets its test scan started synchronously on this thread.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                this.beaconScanner.startTestScan();
                this.scanning = true;
                this.bluetoothEnabled = true;
            } else {
                this.scanning = false;
                this.bluetoothEnabled = false;
            }
        } else {
            this.scanning = false;
            this.bluetoothEnabled = false;
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Forwards accelerometer readings to the motion detector, which reports movement through
        // BluetoothToggleListener.
        this.motionHandler.onSensorChanged(event);
    }

}
