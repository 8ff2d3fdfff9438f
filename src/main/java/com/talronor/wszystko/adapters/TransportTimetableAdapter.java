/*
 * Builds transit routes from a JSON array and binds them to timetable rows. The constructor parses
 * each route's pattern description into a line number, a direction and a tram or bus title. It
 * turns the times into epoch milliseconds in the section's items and sorts the routes with
 * DepartureTimeComparator. getView prints each time as HH:mm, highlights the first one and calls
 * updateDepartureAfter for the countdown bar. Every row gets a RefreshClickListener that redraws
 * the list. departures stays null for a null or empty array, and getCount treats that as zero
 * rows.
 */
package com.talronor.wszystko.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talronor.wszystko.R;
import com.talronor.wszystko.beaconmodel.MenuSection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportTimetableAdapter extends BaseAdapter {
    private Context context;
    protected LayoutInflater inflater;
    /**
     * Raw list of MenuSection, one per route that parsed without error; it is null when no routes
     * were given.
     */
    private List departures;

    public TransportTimetableAdapter(Context context, JSONArray routes) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Returning here leaves departures null, so getCount reports 0 rows.
        if (routes == null || routes.length() <= 0) {
            return;
        }

        departures = new ArrayList<MenuSection>();
        for (int i = 0; i < routes.length(); i++) {
            try {
                JSONObject route = routes.getJSONObject(i);
                MenuSection menuSection = new MenuSection();

                // PATTERN
                JSONObject pattern = route.getJSONObject("pattern");
                String description = pattern.getString("desc");
                // Word 0 becomes the line number, word 1 is skipped, and words from index 2 onward
                // form the direction.
                String[] descriptions = description.split(" ");
                String lineNumber = descriptions[0];
                menuSection.setName(descriptions[0]);
                String delimiter = "";
                StringBuilder stringBuilder = new StringBuilder();

                // number of trailing words left out of the direction text
                int wordsLeftOut = 3;
                // The loop walks back from the last word and drops one more word for each word it
                // visits, up to the last "from". With 10 words and "from" at index 7, it visits 9,
                // 8 and 7, so wordsLeftOut becomes 6 and the direction is indexes 2 and 3.
                if (description.contains(") from ")) {
                    boolean fromFound = false;
                    for (int k = descriptions.length - 1; k > 1 && !fromFound; k--) {
                        wordsLeftOut++;
                        if (descriptions[k].equals("from")) {
                            fromFound = true;
                        }
                    }
                }

                // DESCRIPTION
                for (int j = 2; j < descriptions.length - wordsLeftOut; j++) {
                    stringBuilder.append(delimiter).append(descriptions[j]);
                    delimiter = " ";
                }
                menuSection.setSubtitle(stringBuilder.toString());

                // LINE TYPE
                try {
                    int lineNumberInteger = Integer.valueOf(lineNumber);
                    if (lineNumberInteger < 50) {
                        menuSection.setTitle(context.getString(R.string.transport_tram));
                    } else {
                        menuSection.setTitle(context.getString(R.string.transport_bus));
                    }
                } catch (NumberFormatException nfe) {
                    menuSection.setTitle(context.getString(R.string.transport_bus));
                }

                // TIME
                JSONArray departureTimes = route.optJSONArray("times");
                if (departureTimes != null) {
                    for (int x = 0; x < departureTimes.length(); x++) {
                        JSONObject departureTime = departureTimes.getJSONObject(x);
                        long serviceDay = departureTime.getLong("serviceDay");
                        long realtimeDeparture = departureTime.getLong("realtimeDeparture");
                        // The sum is scaled by 1000 into milliseconds for Date and
                        // System.currentTimeMillis; serviceDay 1000 plus realtimeDeparture 60
                        // gives 1060000.
                        menuSection.getItems().add(1000 * (serviceDay + realtimeDeparture));
                    }
                }
                departures.add(menuSection);
            } catch (JSONException e) {
                // A JSONException skips only the current route; the other routes still load.
                e.printStackTrace();
            }
        }
        // The order comes from each route's first stored time, which is the first entry in JSON
        // order.
        Collections.sort(departures, new DepartureTimeComparator(this));
    }

    private void updateDepartureAfter(View convertView, long depTime) {
        long currentTime = System.currentTimeMillis();
        TextView departureAfterTV = (TextView) convertView.findViewById(R.id.transport_departure_after_bar_TV);
        View divider = convertView.findViewById(R.id.transport_departure_after_divider);

        // Long division truncates toward zero: 9.9 minutes shows as 9, and half a minute past also
        // shows as 0.
        long departureAfter = (depTime - currentTime) / (60 * 1000);
        // Under ten minutes the bar is filled, grey once at least a minute has passed and red
        // otherwise, and the divider is hidden.
        boolean departureSoon = departureAfter < 10;

        if (departureSoon) {
            divider.setVisibility(View.GONE);
            if (departureAfter < 0) {
                departureAfterTV.setBackgroundColor(context.getResources().getColor(R.color.transport_timetable_divider));
            } else {
                departureAfterTV.setBackgroundColor(context.getResources().getColor(R.color.transport_red));
            }

            departureAfterTV.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            divider.setVisibility(View.VISIBLE);
            departureAfterTV.setBackgroundColor(context.getResources().getColor(R.color.white));
            departureAfterTV.setTextColor(context.getResources().getColor(R.color.dark_grey));
        }

        // The fixed label is set first, and the countdown is appended after it as a span.
        departureAfterTV.setText(context.getString(R.string.transport_departure_after));
        StringBuilder sb = new StringBuilder();
        // Hours appear only from 60 minutes on: 135 minutes prints 2 hours and then 15 minutes.
        if (departureAfter >= 60) {
            sb.append(' ').append(departureAfter / 60).append(context.getString(R.string.transport_hours));
        }
        sb.append(' ').append(departureAfter % 60).append(context.getString(R.string.transport_minutess));
        Spannable spannable = new SpannableString(sb.toString());

        // Red text is used only on the white background, since soon departures already show white
        // text on a coloured bar.
        if (!departureSoon) {
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.transport_red)), 0,
                    spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        departureAfterTV.append(spannable);
    }

    @Override
    public int getCount() {
        if (departures == null) {
            return 0;
        } else {
            return departures.size();
        }
    }

    @Override 
    public Object getItem(int position) {
        // Valid only for positions below getCount, which is 0 while departures is null.
        return departures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.transport_timetable_row, parent, false);
        }

        TextView lineNumberTV = (TextView) convertView.findViewById(R.id.transport_line_tv);
        TextView lineTypeTV = (TextView) convertView.findViewById(R.id.transport_type_tv);
        TextView descriptionTV = (TextView) convertView.findViewById(R.id.transport_direction_TV);
        TextView departureTimesTV = (TextView) convertView.findViewById(R.id.transport_departure_times_TV);
        MenuSection menuSection = (MenuSection) departures.get(position);
        lineNumberTV.setText(menuSection.getName());
        lineTypeTV.setText(menuSection.getTitle());
        descriptionTV.setText(menuSection.getSubtitle());

        // Cleared because convertView may be a recycled row that still holds another route's
        // times and countdown; a route without times shows neither.
        departureTimesTV.setText("");
        TextView departureAfterTV = (TextView) convertView.findViewById(R.id.transport_departure_after_bar_TV);
        departureAfterTV.setText("");
        departureAfterTV.setBackground(null);
        convertView.findViewById(R.id.transport_departure_after_divider).setVisibility(View.VISIBLE);
        // Only the first time in items gets the red highlight and drives the countdown bar.
        boolean nextDeparture = true;
        for (Long time : (List<Long>) menuSection.getItems()) {
            Log.d("timetableAdapter", time + "");
            // HH:mm is formatted in the device's default time zone.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            Spannable spannable = new SpannableString(" " + df.format(new Date(time)) + " ");

            if (nextDeparture) {
                spannable.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.transport_red)), 0,
                        spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), 0,
                        spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                updateDepartureAfter(convertView, time);
            }
            departureTimesTV.append(spannable);
            nextDeparture = false;
        }

        // A fresh listener is set on every bind; tapping any row redraws the whole list and
        // refreshes all countdowns.
        convertView.setOnClickListener(new RefreshClickListener(this));
        return convertView;
    }
}
