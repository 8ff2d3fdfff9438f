/*
 * Opens offers from the Neighbourhood list into their template screens against the stub server;
 * the helpers are public so other test classes reuse them. The path goes tapInNeighbourhood, which
 * builds MainActivity, runs the host with the beacon in range, discards the screens opened on
 * arrival, taps the row and runs again. openFromNeighbourhood then takes the intent that tap
 * started, open builds that screen and waits for its requests, and texts flattens what is visible
 * into a '|'-separated string. The tests assert on that string, on list adapters and on intents.
 */
package com.talronor.wszystko.activities.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.MainActivity;
import com.talronor.wszystko.adapters.TransportTimetableAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Offers opened from the Neighbourhood list into their templates, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class OfferTemplatesTest {

    /** Starts the app with the beacon in range, taps the Neighbourhood row of the offer and returns the intent it starts. */
    public static Intent openFromNeighbourhood(int major, int minor, int rssi, String title) {
        tapInNeighbourhood(major, minor, rssi, title);
        // Because the arrival intents were already drained, this is the intent the row tap
        // started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no offer screen opened", next);
        return next;
    }

    /** Starts the app with the beacon in range and taps the Neighbourhood row of the offer. */
    public static MainActivity tapInNeighbourhood(int major, int minor, int rssi, String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HostApplication.run(4000, major, minor, rssi);
        // Empties the queue of started activities; the loop body is empty because
        // getNextStartedActivity removes each intent as it returns it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { } // offers opened on arrival
        tapRow(main, title);
        // 2 s with the beacon still in range lets the tap's fetch of the offer answer and start
        // its screen.
        HostApplication.run(2000, major, minor, rssi);
        return main;
    }

    /** Taps the Neighbourhood row of the offer. */
    public static void tapRow(MainActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.neighborhood_fragment_LV);
        // A ListView has no child rows until it is measured and laid out; 360 by 4000 px is tall
        // enough for every row to be created.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 4000);
        View row = null;
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            String t = ((TextView) list.getChildAt(i).findViewById(R.id.parallax_item_title_TV)).getText().toString();
            seen.append(t).append("; ");
            // If two rows share the title, the last one wins; seen collects every title for the
            // failure message.
            if (t.equals(title)) row = list.getChildAt(i);
        }
        assertNotNull("no row " + title + " in " + seen, row);
        // The click goes to the row's content layout, which is the part that opens the offer.
        row.findViewById(R.id.parallax_item_content_layout_LL).performClick();
    }

    /** Builds the screen the intent names, lets its requests answer. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The screen class is loaded by the name in the intent, so the caller's T must match it or
        // the caller gets a ClassCastException.
        T screen = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        // 1.5 s with no beacon values lets the new screen's requests to the stub server answer.
        HostApplication.run(1500, -1, 0, 0);
        return screen;
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only the view's own visibility is checked, so INVISIBLE and GONE subtrees add nothing.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each text is followed by '|'; a label "Volume:" and value "1 l" become "Volume:|1 l|".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void advertShowsTitleTextsAndLink() throws Exception {
        // Beacon 1/1 at -65 lists "Coffee week" in Neighbourhood.
        AdvertTemplateActivity screen = open(openFromNeighbourhood(1, 1, -65, "Coffee week"));
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Every coffee 20% off"));
        assertTrue(shown, shown.contains("See more"));
        screen.findViewById(R.id.template_advert_url_Btn).performClick();
        screen.findViewById(R.id.template_advert_url_Btn).performClick(); // within 2 s: ignored
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/pages/coffee.html", browser.getDataString());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void transportShowsStopTimesOfTheOfferStop() throws Exception {
        TransportTemplateActivity screen = open(openFromNeighbourhood(1, 1, -50, "Stop Central Station"));
        ListView times = (ListView) screen.findViewById(R.id.timetableListView);
        // The stub stop's timetable has three routes.
        assertEquals(3, times.getAdapter().getCount());
        String rows = "";
        // Passing a null convertView makes the adapter build a fresh row each time.
        for (int i = 0; i < 3; i++) rows += texts(times.getAdapter().getView(i, null, times));
        assertTrue(rows, rows.contains("|Central Station|") && rows.contains("|Zoo|") && rows.contains("|Airport Terminal|"));
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Stop Central Station|"));
    }

    /** A recycled timetable row of a route without departures shows no countdown of the route before. */
    @Test
    public void routeWithoutTimesShowsNoCountdownInARecycledRow() throws Exception {
        // Whole seconds, the unit of serviceDay in the route JSON.
        long now = System.currentTimeMillis() / 1000;
        // Route 0 has one departure at serviceDay now plus 300 s, so its countdown text is not
        // empty; route 1 has no "times" array.
        JSONArray routes = new JSONArray()
                .put(new JSONObject().put("pattern", new JSONObject().put("desc", "4 to Zoo via Centre"))
                        .put("times", new JSONArray().put(new JSONObject().put("serviceDay", now).put("realtimeDeparture", 300))))
                .put(new JSONObject().put("pattern", new JSONObject().put("desc", "15 to Airport via Centre")));
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        TransportTimetableAdapter adapter = new TransportTimetableAdapter(RuntimeEnvironment.getApplication(), routes);
        View row = adapter.getView(0, null, list);
        TextView countdown = (TextView) row.findViewById(R.id.transport_departure_after_bar_TV);
        assertTrue(countdown.getText().toString(), countdown.getText().length() > 0);
        // The adapter returns the convertView it was given, so the row built for route 0 is reused
        // for route 1.
        assertTrue(row == adapter.getView(1, row, list));
        // countdown still points into the reused row, so this checks that the earlier countdown
        // was cleared.
        assertEquals("", countdown.getText().toString());
    }

    @Test
    public void webViewShowsTheOfferHtml() throws Exception {
        WebViewTemplateActivity screen = open(openFromNeighbourhood(1, 2, -65, "Opening hours"));
        // Reads the HTML last passed to loadDataWithBaseURL on the screen's webView field.
        String html = shadowOf(screen.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Mon-Sat 8:00-22:00"));
    }
}
