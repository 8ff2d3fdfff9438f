/*
 * Builds MainActivity under Robolectric and checks its tabs, side menu, action bar icons and
 * fields, warning panel, and the dialogs shown at startup. start builds the activity, then runs
 * simulated beacon and server time. Device state is changed through Robolectric shadows (Bluetooth
 * adapter, connectivity, package manager, secure settings) and through broadcasts. idle drains the
 * main looper so posted UI work runs before each assertion. The controller field lets a test pause
 * and resume the same activity, which exercises its resume-time refresh.
 */
package com.talronor.wszystko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.data.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen (MainActivity) as the app starts it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MainScreenTest {

    /**
     * Set by start; tests use it to pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;

    /** Starts the app with beacon major/minor far in range (major -1: none) and lets the replies arrive. */
    private MainActivity start(int major, int minor) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        HostApplication.run(3000, major, minor, -70);
        return controller.get();
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs every task queued on the main looper, so UI changes posted by clicks, tab changes or
     * broadcasts take effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(EditText field, String text) {
        // Focus is requested before typing, as a user's tap would give it.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf turns a null title into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static ListView neighbourhoodList(MainActivity a) {
        // Reaches the list through fragment 0 of the pager adapter, the Neighbourhood tab.
        return (ListView) a.pagerAdapter.getFragment(0).getView().findViewById(R.id.neighborhood_fragment_LV);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void tabsFollowThePagerBothWays() {
        MainActivity a = start(-1, 0);
        ActionBar bar = a.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        // Checks the link in both directions: selecting tab 2 moves the pager to page 2, and
        // moving the pager to page 1 selects tab 1.
        bar.getTabAt(2).select();
        idle();
        assertEquals(2, a.pager.getCurrentItem());
        a.pager.setCurrentItem(1);
        idle();
        assertEquals(1, bar.getSelectedNavigationIndex());
    }

    @Test
    public void menuIconTogglesTheSideMenu() {
        MainActivity a = start(-1, 0);
        assertTrue(a.slidingMenu.isOpen()); // opens by itself while nobody is logged in
        View icon = a.findViewById(R.id.action_bar_wszystko_icon_IV);
        icon.performClick();
        idle();
        assertFalse(a.slidingMenu.isOpen());
        icon.performClick();
        idle();
        assertTrue(a.slidingMenu.isOpen());
    }

    @Test
    public void cartIconShowsTheBasketCountAndOpensTheCart() {
        MainActivity a = start(-1, 0);
        View cart = a.findViewById(R.id.action_bar_cart_icon_RL);
        // With an empty basket the cart icon is gone, and a click on it starts nothing.
        assertEquals(View.GONE, cart.getVisibility());
        cart.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // Two lines of the same offer, sizes M and L. The badge must show 5, the sum of the
        // quantities 2 + 3, not the line count of 2.
        app().getDatabaseAdapter().addToBasket(product(101, "M", 2));
        app().getDatabaseAdapter().addToBasket(product(101, "L", 3));
        controller.pause().resume(); // back from the offer screen
        idle();
        assertEquals(View.VISIBLE, cart.getVisibility());
        assertEquals("5", ((TextView) a.findViewById(R.id.action_bar_cart_number_TV)).getText().toString());
        cart.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Product product(int id, String size, int quantity) {
        Product p = new Product();
        p.setId(id);
        p.setTitle("Orange juice 1 l");
        p.setPrice("599");
        p.setShopId(7);
        p.setQuantity(quantity);
        p.addParameter("Size", size);
        return p;
    }

    @Test
    public void filterFieldOnListTabsAndPlaceSearchOnTheMapTab() {
        MainActivity a = start(-1, 0);
        View filter = a.findViewById(R.id.action_bar_filter_ET);
        View mapSearch = a.findViewById(R.id.action_bar_map_search_ACTV);
        // The filter field shows on tabs 0 and 2, and the map search field only on tab 1.
        assertEquals(View.VISIBLE, filter.getVisibility());
        assertEquals(View.GONE, mapSearch.getVisibility());
        a.getSupportActionBar().getTabAt(1).select();
        idle();
        assertEquals(View.GONE, filter.getVisibility());
        assertEquals(View.VISIBLE, mapSearch.getVisibility());
        a.getSupportActionBar().getTabAt(2).select();
        idle();
        assertEquals(View.VISIBLE, filter.getVisibility());
        assertEquals(View.GONE, mapSearch.getVisibility());
    }

    @Test
    public void clearIconEmptiesTheShownField() {
        MainActivity a = start(-1, 0);
        View clear = a.findViewById(R.id.action_bar_search_clear_IV);
        EditText filter = (EditText) a.findViewById(R.id.action_bar_filter_ET);
        type(filter, "juice");
        // The clear icon appears once text is typed. Clearing empties the field and makes the icon
        // INVISIBLE, not GONE, on each tab's field.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", filter.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        a.getSupportActionBar().getTabAt(1).select();
        idle();
        EditText mapSearch = (EditText) a.findViewById(R.id.action_bar_map_search_ACTV);
        type(mapSearch, "Puławska 100");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", mapSearch.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void filterTextNarrowsTheNeighbourhoodList() {
        MainActivity a = start(1, 1);
        ListView list = neighbourhoodList(a);
        // At beacon 1/1 the list holds one offer. "coffee" matches nothing, and "ORANGE" matches
        // it regardless of case.
        assertEquals(1, list.getAdapter().getCount());
        EditText filter = (EditText) a.findViewById(R.id.action_bar_filter_ET);
        type(filter, "coffee");
        assertEquals(0, list.getAdapter().getCount());
        type(filter, "ORANGE");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void warningPanelForMissingBluetoothAndLocation() {
        MainActivity a = start(-1, 0);
        View panel = a.findViewById(R.id.warning_layout);
        assertEquals(View.GONE, panel.getVisibility());

        // The shadow adapter is disabled, and the state-changed broadcast makes the screen check
        // Bluetooth again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(a.getString(R.string.bluetooth_disabled),
                ((TextView) a.findViewById(R.id.no_bt_or_location_TV)).getText().toString());
        a.findViewById(R.id.enable_bt_tv).performClick();
        // The panel's Bluetooth link starts the system enable request for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth back on, location is switched off in secure settings. A tab change comes
        // before the panel is checked for the location text.
        Settings.Secure.putInt(a.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        a.getSupportActionBar().getTabAt(1).select();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(a.getString(R.string.location_disabled),
                ((TextView) a.findViewById(R.id.no_bt_or_location_TV)).getText().toString());
        a.findViewById(R.id.enable_location_tv).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // The close button hides the panel even though location is still off.
        a.findViewById(R.id.warning_close_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void withoutInternetThePanelAndTheWarningIconShow() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set before the activity starts, so it starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = start(-1, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.warning_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_internet_LL).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_bar_beacon_warning_icon_IV).getVisibility());
    }

    @Test
    public void beaconInRangeShowsTheBluetoothIcon() {
        MainActivity a = start(1, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_bar_beacon_bluetooth_icon_IV).getVisibility());
    }

    @Test
    public void withoutBluetoothLeTheAppSaysSoAndCloses() {
        // Only the Bluetooth LE feature is removed; the adapter itself stays.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity a = start(-1, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Bluetooth itself is there: the dialog names the missing LE, not Bluetooth
        assertEquals(a.getString(R.string.main_activity_no_bluetooth_le_title), title(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anOldAppVersionIsAskedToUpdate() {
        // the stub server answers getProfile with code 17 below its lowest served version (seed: 1.0)
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        MainActivity a = start(-1, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.old_version), title(dialog));
        // The positive button starts a view intent for the store page and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talronor.wszystko", store.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void advertDialogsAreShownAgainOnResumeUntilConfirmed() {
        MainActivity a = start(1, 2); // beacon 1/2 far: advert "Welcome!"
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Welcome!", title(shown));
        // A pause and resume before the advert is confirmed shows a new dialog object with the
        // same title. After OK, a further resume shows none, and the stored dialogs list is empty.
        controller.pause().resume();
        idle();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotSame(shown, again);
        assertEquals("Welcome!", title(again));
        assertTrue(again.isShowing());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().resume();
        idle();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(app().getDatabaseAdapter().getDialogs().isEmpty());
    }

    // ------------------------------------------------------------------ faults

    @Test
    public void aSelectedTabWorksOnThePagersOwnFragment() {
        MainActivity a = start(-1, 0);
        // Each selected tab's fragment, taken from the pager adapter, must already be added to the
        // activity.
        a.getSupportActionBar().getTabAt(2).select();
        idle();
        assertTrue(a.pagerAdapter.getFragment(2).isAdded());
        a.getSupportActionBar().getTabAt(1).select();
        idle();
        assertTrue(a.pagerAdapter.getFragment(1).isAdded());
    }
}
