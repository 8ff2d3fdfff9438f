/*
 * Opens QRCodeScanningActivity as its launcher entry would, feeds the shadow camera a preview
 * frame that holds a rendered code, and checks what the app starts. scan builds the activity and
 * then calls show, which reads the activity's private cameraManager field by reflection, so
 * renaming that field breaks every test here. A 1-1 code must open TransportTemplateActivity with
 * message 103 and major and minor 1, and must finish the scanner. Other text starts nothing and
 * leaves the scanner reading frames, and 2-1 only shows a toast.
 */
package com.talronor.wszystko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.activities.templates.TransportTemplateActivity;
import com.talronor.wszystko.viewAddons.qrcodes.CameraManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.camera.QrCodePreviewFrames;

/** Scanning a QR code that stands in for a beacon: camera frame, ZXing, "major-minor", location report, offer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class QRCodeScanningActivityTest {

    /** The scanner as its own launcher entry starts it, the camera pointed at a code. */
    static QRCodeScanningActivity scan(String text) {
        // This is an explicit launcher intent for the scanner class; setup then takes the activity
        // through create, start and resume before show reads its camera.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), QRCodeScanningActivity.class.getName());
        QRCodeScanningActivity activity = Robolectric.buildActivity(QRCodeScanningActivity.class, intent).setup().get();
        show(activity, text);
        return activity;
    }

    /** The camera's next frame shows a code. */
    static void show(QRCodeScanningActivity activity, String text) {
        Camera camera = ((CameraManager) ReflectionHelpers.getField(activity, "cameraManager")).getCamera();
        // The frame is built at the camera's own preview size, so the bytes given to the preview
        // callback match the width and height the camera reports.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(QrCodePreviewFrames.frame(text, size.width, size.height));
        // Lets the work that follows the frame finish before the caller checks what was started.
        HostApplication.run(3000, -1, 0, 0);
    }

    @Test
    public void codeOfBeaconOpensItsImmediateOffer() throws Exception {
        QRCodeScanningActivity activity = scan("1-1");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no offer screen opened", next);
        assertEquals(TransportTemplateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(103, new JSONObject(next.getStringExtra("json")).getJSONObject("message").getInt("id"));
        assertEquals(1, next.getIntExtra("major", 0));
        assertEquals(1, next.getIntExtra("minor", 0));
        assertTrue(activity.isFinishing());
    }

    /** A code that is no beacon's is passed over and the scan goes on to the next one. */
    @Test
    public void otherCodeIsPassedOverAndScanningGoesOn() throws Exception {
        QRCodeScanningActivity activity = scan("https://example.com/menu");
        // Nothing may start after the first code; a null result takes nothing from the queue, so
        // the next check sees only what the second frame caused.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        show(activity, "1-1");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no offer screen opened", next);
        assertEquals(103, new JSONObject(next.getStringExtra("json")).getJSONObject("message").getInt("id"));
    }

    @Test
    public void codeOfBeaconWithNothingToRunOpensNothing() {
        QRCodeScanningActivity activity = scan("2-1");
        // The code's text comes back as a toast, nothing starts, and the scanner stays open for
        // further frames.
        assertEquals("2-1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
