/*
 * Sets up the Robolectric device in onCreate before handing over to MyApplication.onCreate, so
 * everything is in place by then. Afterwards, run and moveTo let tests advance time, advertise the
 * beacon and move the phone.
 */
package com.talronor.wszystko;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.talronor.wszystko.net.ApiClient;

import java.time.Duration;

import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stubs.devices.BeaconAdvertiser;
import stubs.server.StubServer;

/**
 * The host's part, for the tests and the start: the phone as the app finds it when it starts (the stub server on
 * this machine, Bluetooth LE on, an accelerometer, the phone's scanning type already measured, a location fix), then the app's own
 * MyApplication.onCreate.
 */
public class HostApplication extends MyApplication {

    public static final int PORT = 18080;
    public static final String SHOP_UUID = "4D100990-0F3E-444F-8184-A840BBD1AA8C";

    @Override
    public void onCreate() {
        // A new process on a phone: statics that an earlier test's application left behind are cleared.
        ReflectionHelpers.setStaticField(MyApplication.class, "apiClient", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "sessionToken", "");
        StubServer.start(PORT);
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((SensorManager) getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // commit writes synchronously, so the value is stored before super.onCreate.
        getSharedPreferences("test_scan_shared_prefs", Context.MODE_PRIVATE).edit()
                .putString("test_scan_shared_prefs_key", "CONTINOUS").commit();
        // The first fix exists before the app starts.
        moveTo(52.2000, 21.0300);
        super.onCreate();
    }

    /** A new location fix from the GPS. */
    public void moveTo(double latitude, double longitude) {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy is in metres, and the two time stamps make the fix current.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Runs the main looper for about the given time, letting server replies arrive, with the beacon in range
     *  (major/minor, or none when major is negative) advertising twice a second. */
    public static void run(long millis, int major, int minor, int rssi) {
        byte[] record = major < 0 ? null : BeaconAdvertiser.scanRecord(SHOP_UUID, major, minor, -59, 22, 90);
        // Each step advances the looper 50 but sleeps only 20 of real time, so 6000 simulated
        // takes about 2.4 seconds plus the work. t % 500 advertises at 0, 500, 1000 and so on:
        // twelve times in 6000.
        for (long t = 0; t < millis; t += 50) {
            if (record != null && t % 500 == 0) BeaconAdvertiser.advertise(record, rssi, "00:11:22:33:44:55");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and carries on; every later sleep then throws at
                // once, so the loop still finishes, only without real pauses.
                Thread.currentThread().interrupt();
            }
        }
    }
}
