/*
 * Tests the History tab. Offers reach the history either by being viewed through
 * OfferTemplatesTest, or directly through the DatabaseAdapter: saveMessage caches the offer JSON
 * and saveHistory adds the entry. A fresh MainActivity is then built, and historyTab switches to
 * tab 2 and lays out the list so its rows exist as child views. Tests read row titles, type into
 * the action bar filter and tap rows, checking the intent started or what the history holds
 * afterwards. historyTab, tap and seen are public so other tests can reuse them.
 */
package com.talronor.wszystko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.templates.OfferTemplatesTest;
import com.talronor.wszystko.activities.templates.wszystko.WszystkoTemplateActivity;
import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.viewAddons.parallax.ParallaxItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The History tab: offers seen before, the filter, opening one again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class HistoryFragmentTest {

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Opens the offer from the Neighbourhood list and views it (which puts it in the history). */
    private static void view(int major, int minor, int rssi, String title) throws Exception {
        OfferTemplatesTest.open(OfferTemplatesTest.openFromNeighbourhood(major, minor, rssi, title));
    }

    /** The app started again, on its History tab. */
    public static ListView historyTab(ActivityController<MainActivity> controller) {
        MainActivity main = controller.get();
        // Tab index 2 is History. The list is measured and laid out at 360 x 4000 px so that every
        // row becomes a child view, because titles reads only children.
        main.getSupportActionBar().setSelectedNavigationItem(2);
        HostApplication.run(500, -1, 0, 0);
        ListView list = (ListView) main.findViewById(R.id.history_fragment_LV);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 4000);
        return list;
    }

    /**
     * Lists the titles of the laid-out children in order. Rows never laid out are missing from it.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.parallax_item_title_TV)).getText().toString());
        }
        return titles;
    }

    public static void tap(ListView list, String title) {
        // Finds the tapped row by its title. If the title is missing, the failure message lists
        // the titles that were seen.
        int row = titles(list).indexOf(title);
        assertTrue(title + " not in " + titles(list), row >= 0);
        list.getChildAt(row).findViewById(R.id.parallax_item_content_layout_LL).performClick();
        // Time runs with no beacon so opening the offer completes before the caller looks for the
        // started screen.
        HostApplication.run(1500, -1, 0, 0);
    }

    @Test
    public void viewedOfferIsListedAndOpensFromTheCache() throws Exception {
        view(1, 1, -70, "Orange juice 1 l");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = historyTab(controller);
        assertEquals("Orange juice 1 l", titles(list).get(0));
        // Discards any intent started earlier, so the next one read is the tap's.
        shadowOf(controller.get()).getNextStartedActivity();
        tap(list, "Orange juice 1 l");
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WszystkoTemplateActivity.class.getName(), next.getComponent().getClassName());
        // An offer opened from the history comes from the cache with the cart hidden. Its json
        // extra holds the cached offer under "message", with id 101.
        assertTrue(next.getBooleanExtra("from_cache", false));
        assertFalse(next.getBooleanExtra("showCart", true));
        assertEquals(101, new JSONObject(next.getStringExtra("json")).getJSONObject("message").getInt("id"));
    }

    @Test
    public void filterNarrowsTheHistory() throws Exception {
        view(1, 1, -70, "Orange juice 1 l");
        view(1, 1, -65, "Coffee week");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = historyTab(controller);
        assertTrue(titles(list).toString(), titles(list).contains("Coffee week") && titles(list).contains("Orange juice 1 l"));
        EditText filter = (EditText) controller.get().findViewById(R.id.action_bar_filter_ET);
        // Upper-case "COFFEE" still matches "Coffee week", so the filter ignores case.
        filter.setText("COFFEE");
        HostApplication.run(500, -1, 0, 0);
        // The list is laid out again so its children reflect the filtered adapter.
        list.layout(0, 0, 360, 4000);
        assertEquals("[Coffee week]", titles(list).toString());
    }

    /** An offer seen earlier: its template cached and an entry in the history. */
    public static void seen(int id, String title) {
        // The JSON is built by concatenation, so a title containing a quote would break it. The
        // history entry needs only the product id, and the offer itself comes from the saved
        // message.
        app().getDatabaseAdapter().saveMessage(id,
                "{\"id\":" + id + ",\"title\":\"" + title + "\",\"templateType\":\"wszystko\",\"messageParams\":[]}");
        Product p = new Product();
        p.setId(id);
        app().getDatabaseAdapter().saveHistory(p);
    }

    @Test
    public void filterFromFourToOneSwapsTheListAdapter() {
        seen(601, "Pen blue");
        seen(602, "Pen red");
        seen(603, "Ink");
        seen(604, "Paper");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = historyTab(controller);
        // Counting the adapter, fetched afresh each time, checks the whole filtered set rather
        // than only the laid-out rows. It also sees an adapter that was swapped between filters.
        assertEquals(4, list.getAdapter().getCount());
        ((EditText) controller.get().findViewById(R.id.action_bar_filter_ET)).setText("ink");
        HostApplication.run(500, -1, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) controller.get().findViewById(R.id.action_bar_filter_ET)).setText("");
        HostApplication.run(500, -1, 0, 0);
        assertEquals(4, list.getAdapter().getCount());
    }

    /** The filter finds text in the description after a line break. */
    @Test
    public void filterMatchesTheDescriptionAcrossLines() {
        // The description holds an escaped line break, and "pen" appears only after it, in "Fits
        // every pen.". The filter must therefore match "Ink" and leave out "Paper".
        app().getDatabaseAdapter().saveMessage(621, "{\"id\":621,\"title\":\"Ink\",\"description\":\"Blue ink.\\nFits every pen.\",\"templateType\":\"wszystko\",\"messageParams\":[]}");
        Product ink = new Product();
        ink.setId(621);
        app().getDatabaseAdapter().saveHistory(ink);
        seen(622, "Paper");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = historyTab(controller);
        ((EditText) controller.get().findViewById(R.id.action_bar_filter_ET)).setText("pen");
        HostApplication.run(500, -1, 0, 0);
        list.layout(0, 0, 360, 4000);
        assertEquals("[Ink]", titles(list).toString());
    }

    /** With four or more offers, a row recycled from one without a picture pans its cover again (matrix scale). */
    @Test
    public void recycledRowOfAPicturedOfferUsesTheMatrixScale() {
        // Offers 611 to 613 have no picture and 614 has a logoUrl, four offers in all.
        for (int id = 611; id <= 613; id++) seen(id, "Plain " + id);
        app().getDatabaseAdapter().saveMessage(614, "{\"id\":614,\"title\":\"Pictured\",\"logoUrl\":\"http://127.0.0.1:18080/images/logo-7.png\",\"templateType\":\"wszystko\",\"messageParams\":[]}");
        Product pictured = new Product();
        pictured.setId(614);
        app().getDatabaseAdapter().saveHistory(pictured);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = historyTab(controller);
        // Reads the adapter of the HistoryFragment at pager index 2.
        Adapter adapter = ((HistoryFragment) controller.get().pagerAdapter.getFragment(2)).adapter;
        assertEquals(4, adapter.getCount());
        int plainAt = 0, picturedAt = 0;
        for (int i = 0; i < 4; i++) {
            // Records where the pictured offer sits; plainAt ends on the last plain one.
            if (((ParallaxItem) adapter.getItem(i)).getTitle().equals("Pictured")) picturedAt = i; else plainAt = i;
        }
        // A row made for a plain offer is passed back as the convertView for the pictured offer,
        // which forces the recycled path. Its background image must use the MATRIX scale type
        // again.
        View row = adapter.getView(plainAt, null, list);
        row = adapter.getView(picturedAt, row, list);
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) row.findViewById(R.id.parallax_item_background_image_IV)).getScaleType());
    }

    @Test
    public void offerNoLongerValidIsRemovedWhenOpened() throws Exception {
        seen(199, "Winter sale (ended)"); // while it was valid
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = historyTab(controller);
        tap(list, "Winter sale (ended)");
        // Opening the cached offer shows the not-valid dialog and removes entry 199 from the
        // history, while the offer screen itself stays open.
        WszystkoTemplateActivity screen = OfferTemplatesTest.open(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(app().getString(R.string.offer_not_valid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        for (Product p : app().getDatabaseAdapter().getHistory()) assertTrue(p.getId() != 199);
        assertFalse(screen.isFinishing());
    }
}
