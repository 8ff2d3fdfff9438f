/*
 * Drives a real BeaconManager on Robolectric. Fake advertisements are injected through
 * BeaconAdvertiser, and time advances by idling the paused main looper, where the manager's
 * handler posts its work. Each test listens through a registered listener and, after a fixed
 * stretch of time, asserts on the last reported list or on the recorded events. The shared
 * configuration sets the update timer to 100 and the disconnected timeout to 1000, and the region
 * test's timing depends on that timeout.
 */
package com.talronor.cbeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.devices.BeaconAdvertiser;

/** The SDK's rules: distance from rssi and tx power, region entry and exit, ranging order and smoothing, secured beacons, the scanning type. */
@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {

    private static final String SHOP = "4D100990-0F3E-444F-8184-A840BBD1AA8C";
    private static final String OTHER = "11111111-2222-3333-4444-555555555555";

    private BeaconConfiguration config;
    private BeaconManager manager;
    private final List<String> regionEvents = new ArrayList<>();
    /**
     * Replaced, not appended to, by each ranging report, so it holds the latest one.
     */
    private List<IBeacon> ranged = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        config = new BeaconConfiguration();
        config.setUpdateTimer(100);
        config.setDisconnectedTimeout(1000);
        // The handler on the main looper makes the manager's posted work run when a test idles
        // that looper.
        manager = new BeaconManager(config, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
    }

    private void range() throws ListenerNullException {
        manager.registerRangingListener(beacons -> ranged = beacons);
        manager.startRangingBeaconsInRegion(new Region(UUID.fromString(SHOP)));
    }

    /** Hands the record over every 100 ms for the given (real and looper) time. */
    private static void hear(long millis, byte[] record, int rssi, String address) throws InterruptedException {
        // Each step sleeps as well as idling the looper, covering code timed by either clock; 400
        // gives four advertisements.
        for (long t = 0; t < millis; t += 100) {
            if (record != null) BeaconAdvertiser.advertise(record, rssi, address);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static byte[] shop(int minor) {
        return BeaconAdvertiser.scanRecord(SHOP, 1, minor, -59, 22, 90);
    }

    @Test
    public void distanceGrowsAsTheSignalFallsBelowTxPower() throws Exception {
        range();
        // Beacon 1 is last heard 800 before the end, still within the 1000 timeout, so all three
        // are reported.
        hear(400, shop(1), -59, "00:00:00:00:00:01");
        hear(400, shop(2), -70, "00:00:00:00:00:02");
        hear(400, shop(3), -65, "00:00:00:00:00:03");
        assertEquals(3, ranged.size());
        // The results are sorted nearest first. Heard at -59, equal to the record's -59, a beacon
        // ranges at about 1; the -65 and -70 beacons follow.
        assertEquals(1.0, ranged.get(0).getDistance(), 0.1);
        assertEquals(1.8, ranged.get(1).getDistance(), 0.3);
        assertEquals(3.0, ranged.get(2).getDistance(), 0.4);
    }

    @Test
    public void rangingReportsOnlyTheRegionsBeaconsNearestFirst() throws Exception {
        range();
        for (int i = 0; i < 5; i++) {
            BeaconAdvertiser.advertise(shop(1), -75, "00:00:00:00:00:01");
            BeaconAdvertiser.advertise(shop(2), -55, "00:00:00:00:00:02");
            // The loudest beacon belongs to another UUID and must be left out despite its -50.
            BeaconAdvertiser.advertise(BeaconAdvertiser.scanRecord(OTHER, 1, 3, -59, 22, 90), -50, "00:00:00:00:00:03");
            hear(100, null, 0, null);
        }
        assertEquals(2, ranged.size());
        assertEquals(2, ranged.get(0).getMinor());
        assertEquals(1, ranged.get(1).getMinor());
    }

    @Test
    public void kalmanFilterSmoothsASuddenJump() throws Exception {
        BeaconConfiguration plainConfig = new BeaconConfiguration();
        plainConfig.setUpdateTimer(100);
        // An unfiltered twin on the same looper hears the same advertisements and gives the raw
        // distance for comparison.
        BeaconManager plain = new BeaconManager(plainConfig, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        List<List<IBeacon>> unfiltered = new ArrayList<>();
        plain.registerRangingListener(unfiltered::add);
        plain.startRangingBeaconsInRegion(new Region(UUID.fromString(SHOP)));
        manager.applyRangingFilter(RangingFilterFactory.createKalmanFilter());
        range();
        hear(600, shop(1), -70, "00:00:00:00:00:01");
        double before = ranged.get(0).getDistance();
        // A single jump to -50 after 600 at -70: the filtered distance must move toward the raw
        // one without reaching it.
        BeaconAdvertiser.advertise(shop(1), -50, "00:00:00:00:00:01");
        hear(100, null, 0, null);
        double raw = unfiltered.get(unfiltered.size() - 1).get(0).getDistance();
        double smoothed = ranged.get(0).getDistance();
        assertTrue("before " + before + " raw " + raw + " smoothed " + smoothed, raw < smoothed && smoothed < before);
    }

    @Test
    public void regionIsEnteredOnceAndExitedAfterTheTimeout() throws Exception {
        manager.registerMonitoringListener(new IRegionListener() {
            @Override
            public void enteredRegionCallback(Region region) {
                regionEvents.add("in");
            }

            @Override
            public void exitedRegionCallback(Region region) {
                regionEvents.add("out");
            }
        });
        manager.startMonitoringBeaconsInRegion(new Region(UUID.fromString(SHOP)));
        // A beacon of another UUID must not enter the region.
        hear(300, BeaconAdvertiser.scanRecord(OTHER, 1, 1, -59, 22, 90), -60, "00:00:00:00:00:09");
        assertTrue(regionEvents.isEmpty());
        hear(600, shop(1), -60, "00:00:00:00:00:01");
        assertEquals(List.of("in"), regionEvents);
        hear(500, null, 0, null);
        // 500 of silence is still under the 1000 timeout; a further 900, 1400 in all, passes it.
        assertEquals("left before the timeout", List.of("in"), regionEvents);
        hear(900, null, 0, null);
        assertEquals(List.of("in", "out"), regionEvents);
    }

    @Test
    public void securedBeaconIsRecognisedAndItsDecryptionFailureReported() throws Exception {
        range();
        byte[] record = shop(1);
        record[30] = 29;          // container: length, service data, secured version 0x80 and its 28 bytes
        record[31] = 0x16;
        record[32] = (byte) 0x80;
        // Bytes 33 to 59 get their own index as filler, and byte 60 is zeroed; the test checks
        // only how the parsed beacon is flagged.
        for (int i = 33; i < 60; i++) record[i] = (byte) i;
        record[60] = 0;
        hear(300, record, -60, "00:00:00:00:00:01");
        IBeacon secured = ranged.get(0);
        assertTrue(secured.isSecured());
        assertFalse(secured.isDecrypted());
        try {
            // Decoding has to throw a DecodeException with error code 8; returning normally fails
            // the test.
            secured.decode(new byte[16]);
            fail("decoded without the beacon maker's library");
        } catch (DecodeException e) {
            assertEquals(8, e.getErrorCode());
        }
    }

    @Test
    public void scanningTypeIsSingleWhenEachDeviceIsHeardOnceAndUnknownWhenNoneIs() throws Exception {
        List<BeaconManager.SCANNING_TYPE> results = new ArrayList<>();
        // Two devices heard once each during the first check give SINGLE; the second check hears
        // nothing and gives UNKNOWN.
        manager.checkScanningType(results::add, 1);
        BeaconAdvertiser.advertise(shop(1), -60, "00:00:00:00:00:01");
        BeaconAdvertiser.advertise(shop(2), -60, "00:00:00:00:00:02");
        hear(1100, null, 0, null);
        manager.checkScanningType(results::add, 1);
        hear(1100, null, 0, null);
        assertEquals(List.of(BeaconManager.SCANNING_TYPE.SINGLE, BeaconManager.SCANNING_TYPE.UNKNOWN), results);
        // Both checks must have stopped their LE scans.
        assertTrue("scan left running", shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }
}
