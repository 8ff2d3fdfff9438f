/*
 * Alarm-driven receiver that keeps BeaconService running while Bluetooth is on. scheduleRepeat
 * arms a wake-up alarm that delivers this receiver again. Each delivery checks Bluetooth and the
 * application's beacon scanner, re-arms the alarm, and either starts the service through a wakeful
 * start or stops it. With Bluetooth off it cancels the alarm, ending the cycle until
 * scheduleRepeat runs again. A static first-run flag, shared across deliveries, lets the service
 * start even while the scanner neither monitors nor ranges.
 */
package com.talronor.wszystko.beacon;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.talronor.wszystko.MyApplication;

import java.util.List;

public class ServiceRepeater extends WakefulBroadcastReceiver {

    /**
     * Inexact repeating alarm on elapsed time that wakes the device, first about 5 seconds from
     * now and then roughly every 5 seconds.
     */
    public static void scheduleRepeat(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, ServiceRepeater.class);

        // Request code 0, the same intent and no flags give an equal PendingIntent each time, so
        // rescheduling replaces the alarm and cancelRepeat finds it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, 5000, pi);
    }

    /**
     * Matches the full class name, e.g. "com.talronor.wszystko.beacon.BeaconService", and returns
     * true if any running service has it.
     */
    private boolean isServiceRunning(final String packageName, final String serviceName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List services = manager.getRunningServices(Integer.MAX_VALUE);

        int c = 0;
        boolean found = false;
        for (int i = 0; i < services.size(); i++) {
            ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) services.get(i);
            if (info.service.getClassName().equals(packageName + "." + serviceName)) {
                found = true;
                c++;
            }
        }
        return found;
    }

    public static void cancelRepeat(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ServiceRepeater.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.cancel(pi);
    }

    private static boolean firstRun = true;

    public void log(String what) {
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        return (bt != null && bt.isEnabled());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication app = null;
        Intent serviceIntent = new Intent(context, BeaconService.class);
        boolean isServiceRunning = isServiceRunning("com.talronor.wszystko.beacon", "BeaconService", context);
        log("isServiceRunning = " + isServiceRunning);
        boolean bluetoothEnabled = false;
        BeaconRegistry scanner = null;
        if (context.getApplicationContext() instanceof MyApplication) {
            app = (MyApplication) context.getApplicationContext();
            // On the first delivery the flag takes the application's ranging setting and ranging
            // is switched off. If ranging was off, the flag becomes false at once.
            if (firstRun) {
                firstRun = app.isRangingEnabled();
                app.setRangingEnabled(false);
            }
            scanner = app.getBeaconScanner();
            if (scanner == null) {
                bluetoothEnabled = isBluetoothEnabled();
            } else {
                bluetoothEnabled = scanner.isBluetoothOn();
            }
        } else {
            log("context is NOT MyApplication");
            bluetoothEnabled = isBluetoothEnabled();
        }


        if (bluetoothEnabled) {
            log("bluetooth is on");
            scheduleRepeat(context);
            // With no scanner the service is always started when not running. Once it starts, the
            // flag drops to false, so later deliveries start it only while the scanner monitors or
            // ranges.
            if (scanner == null || scanner.isMonitoring() || scanner.isRanging() || firstRun) {
                if (!isServiceRunning) {
                    log("starting service");
                    startWakefulService(context, serviceIntent);
                    firstRun = false;
                }
            } else {
                if (isServiceRunning) {
                    log("not monitoring and ranging => stopping service");
                    context.stopService(serviceIntent);
                }
            }
        } else {
            log("bluetooth is off");
            // Restores the first-run state and turns ranging back on, so the next delivery with
            // Bluetooth on takes the first-run path again.
            if (!firstRun) {
                firstRun = true;
                if (app != null) {
                    app.setRangingEnabled(true);
                }
            }
            cancelRepeat(context);
            if (isServiceRunning) {
                log("stopping service");
                context.stopService(serviceIntent);
            }
        }
    }


}
