/*
 * Four Runnables posted on the given Handler do the work: a repeating region update, a repeating
 * scan restart or duty cycle, a one-shot shutdown check, and a one-shot end of the scanning-type
 * check. mActive says the repeating tasks are scheduled. updateScanning sets it and starts them
 * through schedule whenever a region or a check needs the scan. Only the posted idle check clears
 * it and stops everything. While a check runs, the restart task is kept off the Handler so the
 * scan runs unbroken and every repeat report is counted.
 */
package com.talronor.cbeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.talronor.cbeacon.internal.BeaconFilter;
import com.talronor.cbeacon.internal.BleListenerApiBelow21;
import com.talronor.cbeacon.internal.RegionFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the beacon SDK. It owns the BLE scan and its filters: advertisements go through
 * BeaconFilter (iBeacon frames of the allowed company ids) to RegionFilter, whose update runs every
 * update period on the given Handler and reports region entry/exit and ranged beacons to the
 * registered listeners. The scan runs while a region is monitored or ranged, or while the
 * scanning-type check runs, and is restarted as the configuration says. Listener lists are replaced, not
 * changed, so a listener may register or unregister from inside a callback.
 */
public class BeaconManager {

    /**
     * Whether the phone reports a device repeatedly during one scan (CONTINUOUS) or once per scan
     * (SINGLE); UNKNOWN when no advertisement was heard during the check.
     */
    public enum SCANNING_TYPE {
        CONTINUOUS, SINGLE, UNKNOWN
    }

    /** The iBeacon frame's company id (Apple). */
    private static final int IBEACON_COMPANY_ID = 0x004C;

    /**
     * Not final: changeConfiguration replaces it, and each task reads it when it posts, so new
     * periods apply from the next post.
     */
    private BeaconConfiguration mBeaconConfiguration;
    private final Context mContext;
    private final Handler mHandler;
    private final BluetoothAdapter mBluetoothAdapter;
    private final RegionFilter mRegionFilter;
    private final BeaconFilter mBeaconFilter;
    private final BleListenerApiBelow21 mBleListener;

    /**
     * True from the first updateScanning that needs the scan until the idle check finds nothing
     * needs it; no other code clears it.
     */
    private boolean mActive = false;
    /**
     * Non-null exactly while a check runs; besides marking the check, it keeps the restart task
     * from running or being posted.
     */
    private IPhoneScanningTypeListener mScanningTypeListener;
    private final Map<String, Integer> mScanningTypeCounts = new HashMap<String, Integer>();

    private final Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            mRegionFilter.updateCallback();
            if (mActive) {
                // a listener may have rescheduled it already
                mHandler.removeCallbacks(this);
                // The delay is read on each run, so a changed update period applies from the next
                // tick.
                mHandler.postDelayed(this, mBeaconConfiguration.getUpdateTimer());
            }
        }
    };

    /**
     * Restarts the scan after the restart period, or runs the duty cycle of the scan restart
     * options.
     */
    private final Runnable mRestartTask = new Runnable() {
        @Override
        public void run() {
            // Returning without a repost ends the loop; schedule or updateScanning post it again
            // once the check is over or the manager becomes active again.
            if (!mActive || mScanningTypeListener != null) {
                return;
            }
            if (mBleListener.isScanning()) {
                mBleListener.stopScan();
                // With a pause, the scan stays stopped and this task runs again after
                // betweenScanPeriod to start it; e.g. 3000 and 7000 give 3 s of scanning, then 7 s
                // without.
                if (hasScanPause()) {
                    mHandler.postDelayed(this, mBeaconConfiguration.getBetweenScanPeriod());
                    return;
                }
            }
            // Reached right after a stop when there is no pause, which restarts the scan, or after
            // a pause ends. If Bluetooth is off the start fails and the next run tries again.
            mBleListener.startScan();
            mHandler.postDelayed(this, scanWindow());
        }
    };

    /**
     * Stops the scan once nothing needs it; posted so that a stop directly followed by a start
     * (monitoring handing over to ranging) keeps the scan and the beacons found.
     */
    private final Runnable mIdleCheckTask = new Runnable() {
        @Override
        public void run() {
            // Tested when the task runs, not when it was posted, so a region added in between
            // keeps the scan going.
            if (mActive && !isScanNeeded()) {
                mActive = false;
                mHandler.removeCallbacks(mUpdateTask);
                mHandler.removeCallbacks(mRestartTask);
                mBleListener.stopScan();
                mRegionFilter.clearIBeaconList();
            }
        }
    };

    private final Runnable mScanningTypeTask = new Runnable() {
        @Override
        public void run() {
            IPhoneScanningTypeListener listener = mScanningTypeListener;
            if (listener == null) {
                return;
            }
            // Any device counted more than once gives CONTINUOUS; otherwise SINGLE if any device
            // was counted, else UNKNOWN. E.g. counts {A:1, B:3} give CONTINUOUS, {A:1, B:1} give
            // SINGLE.
            SCANNING_TYPE result = SCANNING_TYPE.UNKNOWN;
            for (Integer count : mScanningTypeCounts.values()) {
                result = count > 1 ? SCANNING_TYPE.CONTINUOUS : SCANNING_TYPE.SINGLE;
                if (result == SCANNING_TYPE.CONTINUOUS) {
                    break;
                }
            }
            // Cleared before the callback, so the listener may start a new check from inside it
            // without InvalidOperationException.
            mScanningTypeListener = null;
            mScanningTypeCounts.clear();
            listener.scanningTestFinished(result);
            // Puts the restart task back if the scan is still needed, or posts the idle check if
            // only the check needed it.
            updateScanning();
        }
    };

    public BeaconManager(BeaconConfiguration beaconConfiguration, Context context, Handler handler) {
        mBeaconConfiguration = beaconConfiguration;
        mContext = context;
        mHandler = handler;
        // Null on a device without Bluetooth; the two status methods and BleListenerApiBelow21
        // test for that.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mRegionFilter = new RegionFilter(beaconConfiguration);
        mBeaconFilter = new BeaconFilter(beaconConfiguration, mRegionFilter);
        mBeaconFilter.addAllowedCompanyIds(IBEACON_COMPANY_ID);
        mBleListener = new BleListenerApiBelow21(mBluetoothAdapter, new BleListenerApiBelow21.IBleDeviceListenerObserver() {
            @Override
            public void handleBtDeviceFound(BluetoothDevice bluetoothDevice, int rssi, byte[] advData) {
                onAdvertisement(bluetoothDevice, rssi, advData);
            }
        });
    }

    private void onAdvertisement(BluetoothDevice bluetoothDevice, int rssi, byte[] advData) {
        // Counting happens only during a check; a null device is still handed to the filter but
        // not counted.
        if (mScanningTypeListener != null && bluetoothDevice != null) {
            Integer count = mScanningTypeCounts.get(bluetoothDevice.getAddress());
            mScanningTypeCounts.put(bluetoothDevice.getAddress(), count == null ? 1 : count + 1);
        }
        mBeaconFilter.handleBtDeviceFound(bluetoothDevice, rssi, advData);
    }

    public boolean isBleSupported() {
        return mBluetoothAdapter != null
                && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * The live configuration: changes to it apply from the next read.
     */
    public BeaconConfiguration getBeaconConfiguration() {
        return mBeaconConfiguration;
    }

    /**
     * Both filters get the new object. When active, schedule restarts both loops with its periods,
     * while a scan already running is left as it is.
     */
    public void changeConfiguration(BeaconConfiguration beaconConfiguration) {
        mBeaconConfiguration = beaconConfiguration;
        mBeaconFilter.changeConfig(beaconConfiguration);
        mRegionFilter.changeConfig(beaconConfiguration);
        if (mActive) {
            schedule();
        }
    }

    public void applyRangingFilter(IRangingFilter filter) {
        mRegionFilter.setFilter(filter);
    }

    /**
     * Scans for the given number of seconds without restarting and counts the advertisements per
     * device: a device heard more than once gives CONTINUOUS, devices heard once give SINGLE,
     * nothing heard gives UNKNOWN. The result goes to the listener on the Handler.
     */
    public void checkScanningType(IPhoneScanningTypeListener listener, int seconds) throws InvalidOperationException, ListenerNullException {
        if (listener == null) {
            throw new ListenerNullException("Scanning type listener is null");
        }
        if (mScanningTypeListener != null) {
            throw new InvalidOperationException("Scanning type check already running");
        }
        // With Bluetooth off the scan could not start and the result would always be UNKNOWN, so
        // the check is refused before any state changes.
        if (!isBluetoothEnabled()) {
            throw new InvalidOperationException("Bluetooth is not enabled");
        }
        mScanningTypeCounts.clear();
        mScanningTypeListener = listener;
        // The restart task stays off the Handler until the check ends, so the scan is neither
        // paused nor restarted during the count.
        mHandler.removeCallbacks(mRestartTask);
        updateScanning();
        // When already active, updateScanning leaves the scan alone, so it is started here if a
        // pause had stopped it.
        if (!mBleListener.isScanning()) {
            mBleListener.startScan();
        }
        // seconds is widened to long before the multiply, so large values do not overflow int;
        // e.g. 5 gives a 5000 ms window.
        mHandler.postDelayed(mScanningTypeTask, seconds * 1000L);
    }

    public void registerMonitoringListener(IRegionListener listener) throws ListenerNullException {
        if (listener == null) {
            throw new ListenerNullException("Monitoring listener is null");
        }
        // contains uses equals, so a listener already present is not added a second time.
        if (!mRegionFilter.mMonitoringObservers.contains(listener)) {
            mRegionFilter.mMonitoringObservers = changed(mRegionFilter.mMonitoringObservers, listener, true);
        }
    }

    public void unregisterMonitoringListener(IRegionListener listener) {
        mRegionFilter.mMonitoringObservers = changed(mRegionFilter.mMonitoringObservers, listener, false);
    }

    public void startMonitoringBeaconsInRegion(Region region) {
        mRegionFilter.addMonitoringRegion(region);
        // The first monitored or ranged region starts the scan; when the last one goes, the stop
        // is left to the posted idle check.
        updateScanning();
    }

    public void stopMonitoringBeaconsInRegion(Region region) {
        mRegionFilter.removeMonitoringRegion(region);
        updateScanning();
    }

    public void registerRangingListener(IRangeListener listener) throws ListenerNullException {
        if (listener == null) {
            throw new ListenerNullException("Ranging listener is null");
        }
        if (!mRegionFilter.mRangingObservers.contains(listener)) {
            mRegionFilter.mRangingObservers = changed(mRegionFilter.mRangingObservers, listener, true);
        }
    }

    public void unregisterRangingListener(IRangeListener listener) {
        mRegionFilter.mRangingObservers = changed(mRegionFilter.mRangingObservers, listener, false);
    }

    public void startRangingBeaconsInRegion(Region region) {
        mRegionFilter.addRangingRegion(region);
        updateScanning();
    }

    public void stopRangingBeaconsInRegion(Region region) {
        mRegionFilter.removeRangingRegion(region);
        updateScanning();
    }

    /** A changed copy of a listener list, so that a callback running over the old list is not disturbed. */
    private static <T> List<T> changed(List<T> observers, T listener, boolean add) {
        // remove drops only the first equal element, which is enough because the register methods
        // never add duplicates.
        List<T> copy = new ArrayList<T>(observers);
        if (add) {
            copy.add(listener);
        } else {
            copy.remove(listener);
        }
        return copy;
    }

    private boolean isScanNeeded() {
        return mScanningTypeListener != null || !mRegionFilter.isMonitoringRegionListEmpty()
                || !mRegionFilter.isRangingRegionListEmpty();
    }

    private boolean hasScanPause() {
        // Both periods must be above 0; with either at 0 the scan is only restarted every restart
        // period.
        return mBeaconConfiguration.getScanPeriod() > 0 && mBeaconConfiguration.getBetweenScanPeriod() > 0;
    }

    private long scanWindow() {
        // E.g. scan period 3000 with pause 7000 gives 3000; either at 0 gives the restart period,
        // 10000 ms by default.
        return hasScanPause() ? mBeaconConfiguration.getScanPeriod() : mBeaconConfiguration.getRestartBlePeriod();
    }

    /**
     * Starts the scan when something needs it; stopping is left to the idle check.
     */
    private void updateScanning() {
        if (isScanNeeded()) {
            if (!mActive) {
                mActive = true;
                schedule();
            } else if (mScanningTypeListener == null) {
                mHandler.removeCallbacks(mRestartTask);
                mHandler.postDelayed(mRestartTask, scanWindow());
            }
        } else {
            // Posted even when inactive, in which case the task finds mActive false and does
            // nothing.
            mHandler.post(mIdleCheckTask);
        }
    }

    /**
     * Starts the scan now and times the next restart and region update from the current
     * configuration.
     */
    private void schedule() {
        mHandler.removeCallbacks(mUpdateTask);
        mHandler.removeCallbacks(mRestartTask);
        // Does nothing if a scan already runs. With Bluetooth off the start fails and the restart
        // task retries it, except during a check.
        mBleListener.startScan();
        if (mScanningTypeListener == null) {
            mHandler.postDelayed(mRestartTask, scanWindow());
        }
        mHandler.postDelayed(mUpdateTask, mBeaconConfiguration.getUpdateTimer());
    }
}
