/*
 * Sets the action bar title, wires the list to its empty view and starts a TimetableRequestTask
 * for the offer's stop. onTimetableRequestStart shows the spinner and loading text. onResponse
 * hides the spinner, sets the no-timetable text and attaches an adapter when a JSON array arrives.
 * Unlike the advert and web templates, it never calls saveToHistory.
 */
package com.talronor.wszystko.activities.templates;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talronor.wszystko.R;
import com.talronor.wszystko.adapters.TransportTimetableAdapter;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.task.TimetableRequestListener;
import com.talronor.wszystko.net.task.TimetableRequestTask;
import com.talronor.wszystko.util.ListUtils;

/**
 * Shows stop times for the offer's stop, loaded through TimetableRequestTask.
 */
public class TransportTemplateActivity extends BaseTemplateActivity implements TimetableRequestListener {

	ListView timetableList;
	TextView emptyView;

	ProgressBar progressBar;

	@Override
	protected void populateContent(Bundle savedInstanceState) {

		if (offer.getTitle() != null) {
			if (this.actionBarTitle != null) {
				actionBarTitle.setText(offer.getTitle());
			}
		} else {
			if (this.actionBarTitle != null) {
				actionBarTitle.setText("");
			}
		}

		timetableList = (ListView) findViewById(R.id.timetableListView);
		// ListView shows the empty view while it has no adapter or an empty one, so that view is
		// what appears until a non-empty response arrives.
		timetableList.setEmptyView(findViewById(android.R.id.empty));

		emptyView = (TextView) findViewById(R.id.transport_empty_timetable_TV);
		progressBar = (ProgressBar) findViewById(R.id.transport_timetable_PB);

		String stopCode = offer.getStopId();
		// An empty stop id makes no request, so neither callback runs and the spinner and text
		// stay as the layout defines them.
		if (!ListUtils.isEmpty(stopCode)) {
			// Stop id "123" gives the path "otp/routers/default/index/stops/123/stoptimes".
			new TimetableRequestTask(getApplicationContext(), this, "otp/routers/default/index/stops/" + stopCode + "/stoptimes", null)
					.execute();
		}
	}

	@Override
	public void onTimetableRequestStart() {
		progressBar.setVisibility(View.VISIBLE);
		emptyView.setText(R.string.loading);
	}

	@Override
	public void onResponse(final BaseResponse response) {
		progressBar.setVisibility(View.GONE);
		// Set before the null check, so "no timetable" shows after both a failed response and an
		// empty array.
		emptyView.setText(R.string.no_timetable);
		if (response != null && response.getJsonArray() != null) {
			this.onDebugMessage(response.getJsonArray().toString());
			// Each response installs a new adapter, replacing any earlier one.
			timetableList.setAdapter(new TransportTimetableAdapter(getApplicationContext(), response.getJsonArray()));
		} else {
			this.onDebugMessage("response == null");
		}
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.template_transport_timetable);
	}
}
