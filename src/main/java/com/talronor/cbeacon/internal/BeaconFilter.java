/*
 * Screens raw advertisement bytes from the BLE listener and turns matching ones into Beacon
 * objects for an observer. handleBtDeviceFound drops short packets and reads the company id and
 * type at fixed offsets. Only for an allowed company id with type 0x02 does it parse UUID, major,
 * minor and measured power. The built beacon is enriched by ScanRecordReader, auto-decrypted when
 * the configuration asks for it, stamped with the current time and handed to the observer. The
 * allowed id list starts empty, so nothing passes until addAllowedCompanyIds is called.
 */
package com.talronor.cbeacon.internal;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.talronor.cbeacon.BeaconConfiguration;
import com.talronor.cbeacon.DecodeException;
import com.talronor.cbeacon.IDecryptionErrorListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BeaconFilter implements BleListenerApiBelow21.IBleDeviceListenerObserver {
    private final String TAG = this.getClass().getSimpleName();
    private BeaconConfiguration mBeaconConfiguration;
    private List mAllowedCompanyIdList;
    private IValidBeaconListenerObserver mObserver;

    private static final int HMAC_KEY = -719936903;
    private static final int TEST_SECURITY_CHALLENGE = 0x0;
    // Header, company id, type, uuid, major, minor and measured power end at this offset
    private static final int IBEACON_ADV_DATA_MIN_LENGTH = 31;

    public BeaconFilter(BeaconConfiguration beaconConfiguration, IValidBeaconListenerObserver iValidBeaconListenerObserver) {
        mBeaconConfiguration = beaconConfiguration;
        mObserver = iValidBeaconListenerObserver;
        mAllowedCompanyIdList = new LinkedList<Integer>();
    }

    public void addAllowedCompanyIds(Integer... ids) {
        mAllowedCompanyIdList.addAll(Arrays.asList(ids));
    }

    /**
     * Used for beacons built after this call; earlier beacons keep the values they copied at
     * construction.
     */
    public void changeConfig(BeaconConfiguration beaconConfiguration) {
        mBeaconConfiguration = beaconConfiguration;
    }

    @Override
    public void handleBtDeviceFound(BluetoothDevice bluetoothDevice, int rssi, byte[] advData) {
        // 31 bytes cover every offset read below, up to index 30.
        if (advData == null || advData.length < IBEACON_ADV_DATA_MIN_LENGTH) {
            return;
        }

        // This portion of the manufacturing data is not big endian
        ByteBuffer advertDataBuffer = ByteBuffer.allocate(advData.length).order(ByteOrder.LITTLE_ENDIAN);
        advertDataBuffer.put(advData);
        advertDataBuffer.rewind();

        Log.v(TAG, Utils.byteToHexString(advData));

        // Header of the packet: make sure the company Id is allowed and the type is iBeacon
        int headerAndCompanyId = advertDataBuffer.getInt(5);
        int companyId = headerAndCompanyId & 0xffff;
        int iBeaconType = (headerAndCompanyId & 0xff0000) >> 16;
        Log.v(TAG, "advert companyId: " + String.valueOf(companyId) + " type: " + String.valueOf(iBeaconType));

        // See if its an iBeacon
        if (mAllowedCompanyIdList.contains(companyId) && iBeaconType == 0x02) {
            byte[] uuidInBytes = new byte[16];
            advertDataBuffer.position(9);
            advertDataBuffer.get(uuidInBytes);
            Log.v(TAG, Utils.byteToUuidString(uuidInBytes));

            // Get rest of the data (major, minor, measured power)
            advertDataBuffer.position(23);

            // This portion of the manufacturing data is big endian
            ByteBuffer data = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
            // Copies bytes 23 to 30; major ends up in bytes 25 and 26, minor in 27 and 28,
            // measured power in 29.
            for (int i = 0; i < 8; i++) {
                data.put(advertDataBuffer.get());
            }
            data.rewind();

            // Major and minor are the low 16 bits; the measured power is read as a signed byte
            int minor = data.getInt(2);
            int major = data.getInt(0);
            // Two's-complement negation of byte 29, e.g. 0xC5 (197) gives -(256 - 197) = -59.
            int txPower = -(((~((data.getInt(4) & 0xff00) >> 8)) + 1) & 0xff);
            major = major & 0xffff;
            minor = minor & 0xffff;

            Log.v(TAG, "major: " + String.valueOf(major) + " minor: " + String.valueOf(minor));

            // construct beacon
            UUID uuid = UUID.fromString(Utils.byteToUuidString(uuidInBytes));
            Beacon beacon = ScanRecordReader.addScanResponseDataToBeacon(new Beacon(bluetoothDevice, uuid, major, minor, rssi, txPower, mBeaconConfiguration), advData);

            // auto decrypt secure beacons if enabled
            if (beacon.isSecured() && mBeaconConfiguration.getAutoDecode()) {
                try {
                    beacon.decode(mBeaconConfiguration.getDecodeKey());
                } catch (DecodeException e) {
                    switch (e.getErrorCode()) {
                        case 7:
                            mBeaconConfiguration.getDecryptionErrorListener().onDecryptionError(IDecryptionErrorListener.ERROR_CODE.INVALID_KEY_LENGTH);
                            break;
                        case 8:
                            mBeaconConfiguration.getDecryptionErrorListener().onDecryptionError(IDecryptionErrorListener.ERROR_CODE.INVALID_KEY);
                            break;
                        default:
                            Log.e(TAG, "Auto decryption error: " + e.getErrorCode());
                            break;
                    }
                }
            }

            // Update the last updated occurrence
            beacon.setLastUpdatedMilis(Calendar.getInstance().getTimeInMillis());

            mObserver.handleValidBeaconFound(beacon);
        }
    }

    /**
     * remove(Object) is chosen for Integer, so each call drops one occurrence by value, not by
     * index; an id added twice needs two removals.
     */
    public void removeAllowedComapnyIds(Integer... ids) {
        for (Integer id : ids) {
            mAllowedCompanyIdList.remove(id);
        }
    }

    public interface IValidBeaconListenerObserver {
        void handleValidBeaconFound(Beacon beacon);
    }
}
