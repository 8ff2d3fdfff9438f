/*
 * Drives MainActivity's map tab under Robolectric and checks which product markers the map holds,
 * what the product pager shows, which dialogs appear and what last_latitude the preferences keep.
 * Every test starts with openMapTab, which fills the activity and map fields; the helpers markers,
 * page, pageTitle and lastLatitude read those fields, so they must not run before it. The phone is
 * moved through HostApplication.moveTo, the camera through the GoogleMap, and a place is searched
 * through the action-bar search field. Each step is followed by a HostApplication.run call, and
 * its results are checked only after that call.
 */
package com.talronor.wszystko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.map.MapPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The map tab: nearby products on the map around the phone's location, and place search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MapTabTest {

    private MainActivity activity;
    /**
     * Filled only by the getMapAsync callback in openMapTab and null before it, so markers() and
     * the marker taps need openMapTab to have run first.
     */
    private GoogleMap map;

    /** Starts the app, closes the side menu and taps the map tab; the map is the one its MapView hands out. */
    private void openMapTab() {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so that click() below can search the decor view.
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        HostApplication.run(1000, -1, 0, 0);
        activity.onBackPressed();
        // The tab is found by its title text anywhere in the decor view, so another view with the
        // same text earlier in the tree would be clicked instead.
        click(activity.getWindow().getDecorView(), activity.getString(R.string.tab_map));
        HostApplication.run(3000, -1, 0, 0);
        MapView mapView = (MapView) activity.findViewById(R.id.map_tab_map_view);
        // The callback only stores the map; the run after it lets the callback be delivered before
        // any test reads map.
        mapView.getMapAsync(googleMap -> map = googleMap);
        HostApplication.run(100, -1, 0, 0);
    }

    /**
     * Searches the tree depth-first for a TextView whose text equals text exactly. From a match it
     * climbs through its parents, starting with the view itself, clicks the first clickable one
     * and returns performClick's result. A match with no clickable ancestor does not end the
     * search, and the result is false when nothing in the tree matches. For example, a tab label
     * inside a clickable tab view clicks the tab and not the label.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = (View) v.getParent()) {
                if (v.isClickable()) return v.performClick();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Titles come in the order map.getMarkers() gives, so the tests' List.of comparisons depend on
     * that order as well as on the titles.
     */
    private List<String> markers() {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    /** The person presses the keyboard's action key, as the field's IME options make it. */
    private static void pressKeyboardAction(TextView field) {
        // Only the action bits of the IME options are kept, so flags set alongside the action
        // never reach onEditorAction; a field with no action set passes 0.
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    private String lastLatitude() {
        // Null when nothing has been stored under last_latitude yet; the tests compare the stored
        // string, e.g. "52.2" after the first load.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("last_latitude", null);
    }

    /**
     * Takes the fragment the adapter gives for the pager's current position and returns its view,
     * from which pageTitle reads the title of the product on show.
     */
    private View page() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.map_tab_pager);
        MapPagerAdapter adapter = (MapPagerAdapter) pager.getAdapter();
        return ((Fragment) adapter.instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private String pageTitle() {
        return ((TextView) page().findViewById(R.id.map_adapter_item_title_TV)).getText().toString();
    }

    private AlertDialog latestDialog() {
        // The cast throws ClassCastException when the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsNearbyProductsAroundThePhone() {
        openMapTab();
        assertEquals("52.2", lastLatitude());
        assertEquals(List.of("DEFAULT_3", "DEFAULT_1"), markers());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_tab_overlay_LL).getVisibility());
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.map_tab_pager)).getAdapter().getCount());
        assertEquals("Cotton T-shirt", pageTitle());
    }

    @Test
    public void tappingAMarkerShowsItsProduct() {
        openMapTab();
        // Taps the second marker, DEFAULT_1; afterwards its title reads ACTIVE_1, the other keeps
        // DEFAULT_3, and the pager shows that marker's product.
        map.clickMarker(map.getMarkers().get(1));
        HostApplication.run(500, -1, 0, 0);
        assertEquals(List.of("DEFAULT_3", "ACTIVE_1"), markers());
        assertEquals("Orange juice 1 l", pageTitle());
    }

    @Test
    public void tappingAProductOpensItsOffer() throws Exception {
        openMapTab();
        page().findViewById(R.id.map_adapter_item_main_LL).performClick();
        HostApplication.run(2000, -1, 0, 0);
        // getNextStartedActivity hands out the offer intent only once; its json extra is parsed
        // and the nested message id must be 106.
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(106, new JSONObject(offer.getStringExtra("json")).getJSONObject("message").getInt("id"));
    }

    @Test
    public void phoneMovingFarLoadsAroundItsNewPlace() {
        openMapTab();
        ((HostApplication) RuntimeEnvironment.getApplication()).moveTo(50.0614, 19.9366);
        // The new place must be far enough from the last load to reload, and only the single
        // product there, DEFAULT_4, remains on the map.
        HostApplication.run(3000, -1, 0, 0);
        assertEquals(List.of("DEFAULT_4"), markers());
    }

    @Test
    public void cameraMovingFarLoadsAroundTheCamera() {
        openMapTab();
        // Only the camera moves, to the same point the phone moves to in the test above, at zoom
        // 13; the test waits twice as long as for a phone move before it expects the same single
        // marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.0614, 19.9366), 13f));
        HostApplication.run(6000, -1, 0, 0);
        assertEquals(List.of("DEFAULT_4"), markers());
    }

    /** Moves under 5000 m load nothing; the phone's distance counts from where it last loaded. */
    @Test
    public void onlyMovesOverTheReloadDistanceLoad() {
        openMapTab();
        // Latitude 52.2270 lies 0.027° north of the last load at 52.2, about 3 km, so neither this
        // camera move nor the phone move to the same point below reloads, and last_latitude stays
        // 52.2.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(52.2270, 21.0300)));
        HostApplication.run(4000, -1, 0, 0);
        ((HostApplication) RuntimeEnvironment.getApplication()).moveTo(52.2270, 21.0300);
        HostApplication.run(1000, -1, 0, 0);
        assertEquals("52.2", lastLatitude());
        ((HostApplication) RuntimeEnvironment.getApplication()).moveTo(52.2540, 21.0300);
        // The phone is now 0.054° north of the last load at 52.2, about 6 km, past 5000 m, so it
        // loads and saves 52.254. Measured from its previous position at 52.2270 the move would be
        // only 0.027°, about 3 km, so this load shows that the distance counts from the last load.
        HostApplication.run(1000, -1, 0, 0);
        assertEquals("52.254", lastLatitude());
    }

    @Test
    public void noProductsNearTheNewPlaceClearTheMap() {
        openMapTab();
        ((HostApplication) RuntimeEnvironment.getApplication()).moveTo(54.35, 18.65);
        HostApplication.run(3000, -1, 0, 0);
        // An empty answer removes the old markers, hides the overlay and shows the same
        // map_search_no_results message that a search for an unknown place gives.
        assertEquals(List.of(), markers());
        assertEquals(View.GONE, activity.findViewById(R.id.map_tab_overlay_LL).getVisibility());
        assertEquals(activity.getString(R.string.map_search_no_results), shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void locationOffShowsTheLocationWarning() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location is switched off before the tab opens, so the first load runs without a location
        // and leaves the map empty.
        shadowOf(manager).setLocationEnabled(false);
        openMapTab();
        assertEquals(List.of(), markers());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warning_layout).getVisibility());
        assertEquals(activity.getString(R.string.location_disabled),
                ((TextView) activity.findViewById(R.id.no_bt_or_location_TV)).getText().toString());
        // The enable link must start the system location-settings screen.
        activity.findViewById(R.id.enable_location_tv).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(manager).setLocationEnabled(true); // Android then tells of the providers too:
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        HostApplication.run(500, -1, 0, 0);
        // Once location is back the warning hides, and the my-location button loads around the
        // phone with the same two markers as a normal start.
        assertEquals(View.GONE, activity.findViewById(R.id.warning_layout).getVisibility());
        map.clickMyLocationButton();
        HostApplication.run(3000, -1, 0, 0);
        assertEquals(List.of("DEFAULT_3", "DEFAULT_1"), markers());
    }

    /** Back that only closes the side menu leaves the map's results. */
    @Test
    public void closingTheSideMenuWithBackKeepsTheMarkers() {
        openMapTab();
        // The action-bar icon opens the side menu again after openMapTab has closed it.
        activity.findViewById(R.id.action_bar_wszystko_icon_IV).performClick();
        assertTrue(activity.slidingMenu.isOpen());
        activity.onBackPressed();
        HostApplication.run(500, -1, 0, 0);
        assertFalse(activity.slidingMenu.isOpen());
        assertEquals(List.of("DEFAULT_3", "DEFAULT_1"), markers());
    }

    @Test
    public void typingAPlaceSuggestsPlaces() {
        openMapTab();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.action_bar_map_search_ACTV);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.requestFocus();
        search.setText("krak");
        // After four typed letters and a wait, the field's adapter must hold two suggestions, the
        // first a full address line.
        HostApplication.run(1500, -1, 0, 0);
        assertEquals(2, search.getAdapter().getCount());
        assertEquals("Rynek Główny 1, Kraków, Poland", search.getAdapter().getItem(0));
    }

    /** The old products fade out; the place's answer comes while the clock stands, so during that fade. */
    @Test
    public void submittingAPlaceShowsProductsNearIt() throws InterruptedException {
        openMapTab();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.action_bar_map_search_ACTV);
        search.setText("Rynek Główny 1");
        pressKeyboardAction(search);
        // Runs at most 250 rounds of a 20 ms sleep and a main-looper idle, about 5 s of real time,
        // and stops as soon as the markers are exactly DEFAULT_4; idle runs only work already due,
        // so the answer can arrive without the clock moving on.
        for (int i = 0; i < 250 && !markers().equals(List.of("DEFAULT_4")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The following run finishes the remaining work; then the camera must sit at latitude
        // 50.0614 within 0.0001 and the pager must show the product near the searched place.
        HostApplication.run(1000, -1, 0, 0);
        assertEquals(List.of("DEFAULT_4"), markers());
        assertEquals(50.0614, map.getCameraPosition().target.latitude, 0.0001);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_tab_overlay_LL).getVisibility());
        assertEquals("Orange juice 1 l", pageTitle());
    }

    @Test
    public void unknownPlaceSaysNoPlacesFound() {
        openMapTab();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.action_bar_map_search_ACTV);
        search.setText("Atlantis");
        pressKeyboardAction(search);
        HostApplication.run(2000, -1, 0, 0);
        // After the failed search progressDialog must no longer be showing, and the no-results
        // message must be the latest dialog.
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(activity.getString(R.string.map_search_no_results), shadowOf(latestDialog()).getMessage().toString());
    }

    /** A keyboard's Go action comes without a key event; the field passes it on as Enter (here the test's part), which searches. */
    @Test
    public void goActionWithoutAKeyEventSearchesToo() {
        openMapTab();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.action_bar_map_search_ACTV);
        search.setText("Atlantis");
        // onEditorAction gets GO with no key event, and only a key-down Enter follows, with no
        // key-up, so the search has to start on the down event.
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        HostApplication.run(2000, -1, 0, 0);
        assertEquals(activity.getString(R.string.map_search_no_results), shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void myLocationButtonLoadsAroundThePhoneAgain() {
        openMapTab();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.action_bar_map_search_ACTV);
        search.setText("Rynek Główny 1");
        pressKeyboardAction(search);
        HostApplication.run(3000, -1, 0, 0);
        // After a place search, the my-location button must empty the search field, bring back the
        // phone's two markers and leave locationDialog hidden; that dialog belongs to the pager
        // adapter's item 1, cast to MapFragment.
        map.clickMyLocationButton();
        HostApplication.run(3000, -1, 0, 0);
        assertEquals("", search.getText().toString());
        assertEquals(List.of("DEFAULT_3", "DEFAULT_1"), markers());
        assertFalse(((MapFragment) activity.pagerAdapter.getFragment(1)).locationDialog.isShowing());
    }
}
