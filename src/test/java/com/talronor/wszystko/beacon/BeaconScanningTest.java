/*
 * Robolectric tests of the app meeting the shop's beacon. HostApplication.run(millis, major,
 * minor, rssi) advertises a beacon while time passes, or beaconWithoutTelemetryStillGetsItsOffer
 * calls BeaconAdvertiser directly. Screen, Bluetooth and alarm events are driven by broadcasts and
 * shadows. start builds a fresh MainActivity before each test, so the tests that start activities
 * drain the started-activity queue before the action they check. Results are read from the texts
 * of shown views, started activities and services, notifications, the basket, dialogs, sensor
 * listeners, stored preferences and the scanner's monitoring and ranging flags. idle advances only
 * the main looper's clock, while settle and the advertising loop add real sleeps so background
 * tasks can run.
 */
package com.talronor.wszystko.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.activities.MainActivity;
import com.talronor.wszystko.activities.templates.AdvertTemplateActivity;
import com.talronor.wszystko.activities.templates.wszystko.WszystkoTemplateActivity;
import com.talronor.wszystko.adapters.NotificationClickedService;
import com.talronor.wszystko.data.Product;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import stubs.devices.BeaconAdvertiser;

/** The shop's beacon as the app meets it: scanning, the server's scenario actions, the background and the scan policy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class BeaconScanningTest {

    private MyApplication app;
    private MainActivity activity;

    @Before
    public void start() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void farBeaconListsItsOfferInNeighbourhood() {
        HostApplication.run(5000, 1, 1, -70);
        // texts starts with '|', so "|Orange juice 1 l|" matches a whole text, not part of a
        // longer one.
        assertTrue(texts(activity.getWindow().getDecorView()), texts(activity.getWindow().getDecorView()).contains("|Orange juice 1 l|"));
    }

    @Test
    public void tappedOfferFetchesAndOpensItsTemplate() {
        HostApplication.run(5000, 1, 1, -70);
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        View title = find(activity.getWindow().getDecorView(), "Orange juice 1 l");
        while (!title.performClick()) title = (View) title.getParent();
        HostApplication.run(1500, 1, 1, -70);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WszystkoTemplateActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("json").contains("Orange juice 1 l"));
    }

    @Test
    public void nearingBeaconRunsTheWatchedZoneAction() {
        // First the beacon is far at -70, then stronger at -65; the change in signal is what
        // should trigger the action.
        HostApplication.run(4000, 1, 1, -70);
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        HostApplication.run(6000, 1, 1, -65);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("near;in was not reported", opened);
        assertEquals(AdvertTemplateActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("json").contains("Coffee week"));
    }

    @Test
    public void checkoutBeaconFinalizesTheBasket() {
        Product juice = new Product();
        juice.setId(101);
        juice.setTitle("Orange juice 1 l");
        juice.setPrice("599");
        juice.setQuantity(1);
        // The basket must be non-empty before the checkout beacon 1/2 is seen at -50.
        app.getDatabaseAdapter().addToBasket(juice);
        HostApplication.run(5000, 1, 2, -50);
        assertTrue(app.getDatabaseAdapter().isBasketEmpty());
        // In the foreground, the thanks appear as a dialog rather than as a notification.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(texts(shown.getWindow().getDecorView()).contains("Thank you for your purchase!"));
    }

    @Test
    public void offerInBackgroundBecomesNotificationWhoseTapOpensIt() {
        // The background state must be set before the beacon arrives so that the offer becomes a
        // notification.
        toBackground();
        HostApplication.run(5000, 1, 1, -70);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        android.app.Notification offer = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Orange juice 1 l", shadowOf(offer).getContentText());
        while (shadowOf(activity).getNextStartedActivity() != null) { }

        // The PendingIntent's saved intent is what a tap on the notification would deliver.
        Intent tap = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(NotificationClickedService.class.getName(), tap.getComponent().getClassName());
        // Runs the service on the tap's intent directly, then lets 1.5 s pass for it to fetch and
        // open the offer.
        Robolectric.buildIntentService(NotificationClickedService.class, tap).create().handleIntent();
        HostApplication.run(1500, 1, 1, -70);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(WszystkoTemplateActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void screenOffWatchesMotionAndScreenOnStopsWatching() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Lets the main looper deliver the broadcast before the listener and screen state are
        // checked.
        idle(100);
        assertTrue(shadowOf(sensors).hasListener(app, accelerometer));
        assertFalse(app.isScreenOn());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        assertFalse(shadowOf(sensors).hasListener(app, accelerometer));
        assertTrue(app.isScreenOn());
    }

    /** The detector's 30 s of stillness are read from the clock, which the looper's clock drives once instrumented. */
    @Test
    @Config(instrumentedPackages = "com.talronor.wszystko.util")
    public void stillPhoneStopsTheScanAndMovingPhoneRestartsIt() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertTrue(scanning());
        // Six windows of still readings are spaced 7 s apart, which is 42 s of looper time, longer
        // than the 30 s of stillness.
        for (int window = 0; window < 6; window++) {
            shake(sensors, 0);
            idle(7000);
        }
        assertFalse("still for 30 s but still scanning", scanning());
        // Three windows with amplitude 20 are sent back to back; the next 500 ms let the restart
        // run.
        for (int window = 0; window < 3; window++) shake(sensors, 20);
        idle(500);
        assertTrue("moving but not scanning", scanning());
    }

    @Test
    public void bluetoothOffStopsTheScanAndOnRestartsIt() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(scanning());
        // The shadow adapter is switched first, because the broadcast only reports the change and
        // does not change the adapter's state.
        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        settle();
        assertFalse(scanning());
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        settle();
        assertTrue(scanning());
    }

    @Test
    public void keepAliveAlarmStartsTheBeaconService() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The keep-alive alarm is already scheduled once the app and activity are set up.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("no keep-alive alarm", alarm);
        while (shadowOf(app).getNextStartedService() != null) { }
        alarm.operation.send();
        idle(100);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(BeaconService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void scanningTypeSelfTestRunsWhenNothingIsStored() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth goes off, the stored scan type is cleared, and Bluetooth comes back on, so the
        // scanner restarts with nothing stored.
        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        settle();
        app.getSharedPreferences("test_scan_shared_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        settle();
        // 11 s with beacon 1/1 at -70 give the self-test time to finish and store its result.
        HostApplication.run(11000, 1, 1, -70);
        // The value is compared exactly as stored, spelling included.
        assertEquals("CONTINOUS", app.getSharedPreferences("test_scan_shared_prefs", Context.MODE_PRIVATE)
                .getString("test_scan_shared_prefs_key", null));
        assertTrue(app.getBeaconScanner().isMonitoring() || app.getBeaconScanner().isRanging());
    }

    // ---------------------------------------------------------------- faults

    @Test
    public void checkoutInBackgroundThanksThroughANotification() {
        // The basket item has no title; the checkout still has to complete.
        Product juice = new Product();
        juice.setId(101);
        juice.setPrice("599");
        juice.setQuantity(1);
        app.getDatabaseAdapter().addToBasket(juice);
        // Switching to the background before the checkout beacon makes the thanks arrive as a
        // notification instead of a dialog.
        toBackground();
        HostApplication.run(5000, 1, 2, -50);
        assertTrue(app.getDatabaseAdapter().isBasketEmpty());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Thank you for your purchase!", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void beaconWithoutTelemetryStillGetsItsOffer() {
        // Builds the shop's scan record for beacon 1/1 with -59 as the fourth argument.
        byte[] plain = BeaconAdvertiser.scanRecord(HostApplication.SHOP_UUID, 1, 1, -59, 0, 0);
        // Zeroes every byte from index 30 to the end, keeping only the first 30 bytes of the
        // record.
        java.util.Arrays.fill(plain, 30, plain.length, (byte) 0);
        // 50 steps of 100 ms of looper time; the record is advertised every 500 ms, 10 times in
        // all, and the real 40 ms sleep lets background threads run between steps.
        for (int t = 0; t < 5000; t += 100) {
            if (t % 500 == 0) BeaconAdvertiser.advertise(plain, -70, "00:11:22:33:44:66");
            idle(100);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(texts(activity.getWindow().getDecorView()).contains("|Orange juice 1 l|"));
    }

    // ---------------------------------------------------------------- helpers

    /** Another app's task on top: this one is in the background. */
    private void toBackground() {
        // A task list whose only task belongs to another package makes the app see itself as not
        // on top.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = other.baseActivity = new ComponentName("com.other.launcher", "Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
    }

    /** The host's phone with an accelerometer, which Robolectric's sensor manager lacks by default. */

    /** Monitoring or ranging the shop's region (the monitoring scan itself pauses 20 s out of 22). */
    private boolean scanning() {
        return app.getBeaconScanner().isMonitoring() || app.getBeaconScanner().isRanging();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the scan tasks (AsyncTask) finish and the main looper run what they posted. */
    private static void settle() throws InterruptedException {
        // 20 rounds of a 25 ms real sleep and a 50 ms looper idle, so about 0.5 s of real time and
        // 1 s of looper time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle(50);
        }
    }

    /** One window of the motion detector: 50 samples and the event that closes it; amplitude 0 is a phone lying still. */
    private static void shake(SensorManager sensors, float amplitude) {
        // i runs from 0 to 50 inclusive, so 51 events: 50 samples plus the one that closes the
        // window.
        for (int i = 0; i <= 50; i++) {
            // x alternates between the amplitude and 0 while z stays at 9.81, so amplitude 0 sends
            // 51 identical readings.
            float x = i % 2 == 0 ? amplitude : 0;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0, 9.81f}).build());
        }
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder("|");
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // isShown also fails when an ancestor is hidden or the view is not attached, so those
        // subtrees are skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private static View find(View v, String text) {
        // Depth-first; returns the first shown TextView with exactly this text, or null.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
