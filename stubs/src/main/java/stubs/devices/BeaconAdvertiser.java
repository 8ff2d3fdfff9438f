/*
 * Stand-in for a beacon device in range (a device is not rebuilt here). It builds the raw advertisement that a
 * shop beacon sends (iBeacon frame plus a service-data telemetry container with temperature and battery) and
 * hands it to the LE scan callbacks registered on Robolectric's Bluetooth adapter, as the radio would.
 */
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

public final class BeaconAdvertiser {

    private static final int RECORD_SIZE = 62;
    private static final int APPLE_COMPANY_ID = 0x004C;

    private BeaconAdvertiser() {
    }

    /** The advertisement of one beacon: flags, iBeacon frame, then a 0x05 service-data container. */
    public static byte[] scanRecord(String uuid, int major, int minor, int txPower, int temperature, int battery) {
        ByteBuffer b = ByteBuffer.allocate(RECORD_SIZE);
        b.put(new byte[] {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF});
        b.put((byte) (APPLE_COMPANY_ID & 0xFF)).put((byte) (APPLE_COMPANY_ID >> 8));
        b.put((byte) 0x02).put((byte) 0x15);
        UUID id = UUID.fromString(uuid);
        b.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        b.putShort((short) major).putShort((short) minor).put((byte) txPower);
        // Container: length, type 0x16 (service data), version 0x05, 21 bytes not read, mask, values.
        b.put((byte) 26).put((byte) 0x16).put((byte) 0x05).position(b.position() + 21);
        b.put((byte) 0x0A).put((byte) temperature).put((byte) battery);
        return b.array();
    }

    /** Hands the advertisement to every LE scan running now; returns how many scans heard it. */
    public static int advertise(byte[] scanRecord, int rssi, String deviceAddress) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ArrayList<BluetoothAdapter.LeScanCallback> callbacks =
                new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            // Delivered at once on the caller's thread, one call per scan; a real beacon repeats
            // its advertisement, each one heard with its own rssi.
            callback.onLeScan(adapter.getRemoteDevice(deviceAddress), rssi, scanRecord);
        }
        return callbacks.size();
    }
}
