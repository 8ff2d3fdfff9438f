/*
 * Row click listener: each click calls notifyDataSetChanged, so the visible rows rebind and their
 * countdowns are recomputed from the current time.
 */
package com.talronor.wszystko.adapters;

import android.view.View;

/**
 * Row click listener that redraws the timetable
 *
 */
class RefreshClickListener implements View.OnClickListener {
    final TransportTimetableAdapter adapter;

    RefreshClickListener(TransportTimetableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.notifyDataSetChanged();
    }
}
