/*
 * Checks that a beacon advert appears as an AlertDialog with its title and message, closes when OK
 * is tapped, and can be opened again by tapping its row in the Neighbourhood list. The shown
 * helper looks up the dialog by title among those Robolectric recorded as shown.
 * HostApplication.run advances time with beacon 1/2 in range between each step, so server replies
 * and the dialog's dismissal take effect before each assertion.
 */
package com.talronor.wszystko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.activities.templates.OfferTemplatesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The dialog advert: an offer of template "dialog", shown on arrival and again from the Neighbourhood list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AdvertDialogTest {

    /**
     * Walks every dialog Robolectric recorded and keeps the last one that is still showing and has
     * a matching title, so a dismissed earlier copy is skipped. Returns null when none matches.
     */
    private static AlertDialog shown(String title) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into the text "null", so the comparison fails
            // instead of throwing.
            if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    @Test
    public void dialogOfferShowsItsTitleAndTextUntilOk() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HostApplication.run(4000, 1, 2, -70);
        AlertDialog dialog = shown("Welcome!");
        assertNotNull("no advert on arrival", dialog);
        // The expected string is each text of the dialog followed by "|"; removing the OK button's
        // label leaves only the title and the message to compare.
        assertEquals("Welcome!|Welcome to Market Centrum. Look out for offers near the shelves.|",
                OfferTemplatesTest.texts(dialog.getWindow().getDecorView()).replace("OK|", ""));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostApplication.run(300, 1, 2, -70);
        assertFalse(dialog.isShowing());

        // A second showing is requested from the list row, not from the beacon, which proves the
        // advert can be reopened after OK.
        OfferTemplatesTest.tapRow(main, "Welcome!");
        HostApplication.run(2000, 1, 2, -70);
        assertNotNull("no advert from the list", shown("Welcome!"));
    }
}
