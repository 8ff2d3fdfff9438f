/*
 * mScanning is set from the result of startLeScan and cleared by stopScan, so repeated start or
 * stop calls do nothing, and isScanning reflects only calls made here. The object is itself the
 * LeScanCallback passed to both adapter calls, so stopLeScan stops exactly the scan this object
 * started.
 */
package com.talronor.cbeacon.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * The BLE scan through BluetoothAdapter.startLeScan / stopLeScan (the API before 21). Every
 * advertisement is handed on, as the adapter reports it, to the observer.
 */
public class BleListenerApiBelow21 implements BluetoothAdapter.LeScanCallback {

    public interface IBleDeviceListenerObserver {
        void handleBtDeviceFound(BluetoothDevice bluetoothDevice, int rssi, byte[] advData);
    }

    private final BluetoothAdapter mBluetoothAdapter;
    private final IBleDeviceListenerObserver mObserver;
    private boolean mScanning = false;

    public BleListenerApiBelow21(BluetoothAdapter bluetoothAdapter, IBleDeviceListenerObserver observer) {
        mBluetoothAdapter = bluetoothAdapter;
        mObserver = observer;
    }

    /**
     * Returns whether the scan runs; it does not start while Bluetooth is off.
     */
    public boolean startScan() {
        // A null adapter or Bluetooth off leaves mScanning false, so the caller sees that the
        // start failed and can try again later.
        if (!mScanning && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mScanning = mBluetoothAdapter.startLeScan(this);
        }
        return mScanning;
    }

    public void stopScan() {
        if (mScanning) {
            // Cleared first; only a successful startLeScan ever sets it back to true.
            mScanning = false;
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(this);
            }
        }
    }

    public boolean isScanning() {
        return mScanning;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mObserver.handleBtDeviceFound(device, rssi, scanRecord);
    }
}
