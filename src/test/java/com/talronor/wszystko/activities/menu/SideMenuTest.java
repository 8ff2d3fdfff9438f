/*
 * Robolectric tests of the side menu on a fresh MainActivity, which start builds for each test and
 * then lets run for 500 ms so the menu can open by itself. The tests act only through the Menus
 * helpers, the action-bar icon, Back and the activity's own views. Each step that posts work is
 * followed by run, and the checks read which fragment is on top, the toast, the Neighbourhood
 * list, the database's shown-recently flag, or the intents the activity started.
 */
package com.talronor.wszystko.activities.menu;

import static com.talronor.wszystko.activities.menu.Menus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.MainActivity;
import com.talronor.wszystko.activities.NeighborhoodFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The side menu: opening and closing it, Back through its screens, About, FAQ and Help. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SideMenuTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this wait the menu would not yet be open and the first assertions would see the
        // closed state.
        run(500);
    }

    @Test
    public void opensByItselfClosesWithTheIconAndBackWalksTheScreens() {
        assertTrue(side(activity).isOpen());
        assertTrue(top(activity) instanceof AccountMenuFragment);
        View icon = activity.findViewById(R.id.action_bar_wszystko_icon_IV);
        icon.performClick();
        run(500);
        assertFalse(side(activity).isOpen());
        // When the menu is closed its container is not shown, which is what isShown reports for a
        // hidden view or a hidden ancestor.
        assertFalse(activity.findViewById(R.id.menu_fragment_container).isShown());
        icon.performClick();
        run(500);
        assertTrue(activity.findViewById(R.id.menu_fragment_container).isShown());
        tap(activity, R.string.menu_about_app);
        tap(activity, R.string.menu_faq);
        assertTrue(top(activity) instanceof FaqFragment);
        assertNotNull(text(top(activity).getView(), activity.getString(R.string.menu_faq_content9)));
        // Back pops the FAQ screen and returns to About, the screen it was opened from.
        activity.onBackPressed();
        run(500);
        assertTrue(top(activity) instanceof AboutMenuFragment);
        // The About header shows the About title next to its back arrow, so tapping that text
        // climbs to the arrow's click listener.
        tap(activity, activity.getString(R.string.menu_about_app)); // the header's back arrow
        assertTrue(top(activity) instanceof AccountMenuFragment);
        // At the root of the menu, Back only closes the menu; the activity must not finish.
        activity.onBackPressed();
        run(500);
        assertFalse(side(activity).isOpen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fourTapsOnTheVersionClearTheShownOfferLogAndResetTheScanner() throws Exception {
        MyApplication app = (MyApplication) activity.getApplication();
        // Beacon 1/1 at -70 for 5 s, which lists its far offer in Neighbourhood.
        HostApplication.run(5000, 1, 1, -70);
        View window = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // If several NeighborhoodFragment instances exist, the last one found wins.
            if (f instanceof NeighborhoodFragment) window = f.getView();
        }
        assertNotNull(text(window, "Orange juice 1 l")); // the far offer of beacon 1/1, in Neighbourhood
        assertFalse(app.getDatabaseAdapter().isShownRecently(4242)); // logs the offer as shown
        tap(activity, R.string.menu_about_app);
        String version = activity.getString(R.string.version) + " "
                + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // Three taps on the version line are not yet enough, as the next two assertions show:
        // nothing is cleared.
        for (int i = 0; i < 3; i++) tap(activity, version);
        assertTrue(app.getDatabaseAdapter().isShownRecently(4242));
        assertNotNull(text(window, "Orange juice 1 l"));
        // The fourth tap is done by hand instead of with tap, because tap's run(300) would let the
        // scanner report the beacon again before the checks.
        View fourth = text(top(activity).getView(), version);
        while (!fourth.hasOnClickListeners()) fourth = (View) fourth.getParent();
        fourth.performClick(); // checked at once: the beacon still in the scanner's range comes back as new
        assertEquals(activity.getString(R.string.already_visible_notifications_cleared), ShadowToast.getTextOfLatestToast());
        // The Neighbourhood list is empty right after the reset.
        assertEquals(0, ((ListView) window.findViewById(R.id.neighborhood_fragment_LV)).getAdapter().getCount());
        assertFalse(app.getDatabaseAdapter().isShownRecently(4242));
    }

    @Test
    public void helpCallsAndWritesToTheHelpDesk() throws Exception {
        tap(activity, R.string.menu_about_app);
        tap(activity, R.string.menu_help);
        tap(activity, R.string.call_help);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // For a tel: or mailto: URI, the scheme-specific part is the bare number or address.
        assertEquals(activity.getString(R.string.menu_help_phone), call.getData().getSchemeSpecificPart());
        tap(activity, R.string.email_help);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.menu_help_email), mail.getData().getSchemeSpecificPart());
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // Expected subject shape: "[<app name> <versionName> Android] <help title>".
        assertEquals("[" + activity.getString(R.string.app_name) + " " + version + " Android] "
                + activity.getString(R.string.menu_help), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
