/*
 * Base for the template screens that show a beacon-delivered offer. onCreate parses the "json"
 * extra into a MessageTemplate and stores the message JSON in the database. It then builds a
 * BeaconNotice from the offer's product and a BeaconSnapshot made from the major, minor and uuid
 * extras, and hands off to the subclass. When the offer came from cache, a MessageRequest fetches
 * it again, and onMessage repopulates the screen if the fresh copy differs.
 */
package com.talronor.wszystko.activities.templates;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.BeaconActivity;
import com.talronor.wszystko.activities.UpdateCartActivity;
import com.talronor.wszystko.beacon.BeaconRegistry;
import com.talronor.wszystko.beacon.BeaconSnapshot;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.beaconmodel.MessageTemplate;
import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.net.model.CodedResponse;
import com.talronor.wszystko.net.task.MessageListener;
import com.talronor.wszystko.net.task.MessageRequest;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate is final. Subclasses set the content view in setContentLayout and fill it in populateContent,
 * and the two are called in that order, after the action bar is set up.
 */
public abstract class BaseTemplateActivity extends BeaconActivity implements MessageListener {

	// data
	protected BeaconNotice contentStore;
	/**
	 * Null when the extra is absent or fails to parse before assignment; onCreate then finishes,
	 * so populateContent only runs with an offer.
	 */
	protected MessageTemplate offer;
	protected BeaconRegistry beaconScanner;
	/**
	 * Three slots, read by index in AdvertTemplateActivity.onClick; nothing here fills them.
	 */
	protected JSONArray[] buttonActions = new JSONArray[3];

	protected Intent launchIntent;

	protected boolean finishOnHome = false;

	protected abstract void setContentLayout();

	protected abstract void populateContent(Bundle savedInstanceState);

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		beaconScanner = ((MyApplication) getApplication()).getBeaconScanner();

		launchIntent = getIntent();
		contentStore = new BeaconNotice();

		if (launchIntent.hasExtra("json")) {
			try {
				// Expects {"message":{...}}; a JSONException before offer is assigned leaves it
				// null, and the activity finishes below.
				JSONObject launchJson = new JSONObject(launchIntent.getStringExtra("json"));
				JSONObject offerJson = launchJson.getJSONObject("message");
				offer = new MessageTemplate(offerJson);
				MyApplication app = (MyApplication) getApplication();
				app.getDatabaseAdapter().saveMessage(offer.getId(), offerJson.toString());
				Product message = offer.toMessage();

				contentStore.setPage(message);

				BeaconSnapshot beacon = new BeaconSnapshot();

				// Missing major or minor become 0; a missing uuid uses the fixed value below.
				// UUID.fromString throws IllegalArgumentException on a malformed string, which
				// this catch does not cover.
				int major = launchIntent.getIntExtra("major", 0);
				int minor = launchIntent.getIntExtra("minor", 0);
				String beaconUUID = launchIntent.getStringExtra("uuid");

				if (beaconUUID == null) {
					beaconUUID = "4D100990-0F3E-444F-8184-A840BBD1AA8C";
				}

				beacon.setMajor(major);
				beacon.setMinor(minor);
				beacon.setUuid(UUID.fromString(beaconUUID));

				contentStore.setBeacon(beacon);

				// The refetch's result arrives later in onMessage.
				if (launchIntent.getBooleanExtra("from_cache", false))
					new MessageRequest(getApplicationContext(), this, offer.getId()).start();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (launchIntent.hasExtra("home_execute_finish_key")) {
			finishOnHome = launchIntent.getBooleanExtra("home_execute_finish_key", false);

		}

		if (offer == null)
			finish();
		else {
			setContentLayout();

			setupActionBar();

			// The title starts empty; subclasses set it in populateContent.
			actionBarTitle.setText("");
			actionBarBackIcon.setOnClickListener(new FinishClickListener (this));

			populateContent(savedInstanceState);
		}
	}

	@Override
	public void onMessageRequestStart() {
	}

	@Override
	public void onMessage(CodedResponse response) {
		if (response != null) {
			// sprawdzamy, czy dostalismy info o braku oferty
			if (response.getJsonObject().has("error")) {
				showOfferNotValid(Integer.valueOf(response.getCode()));
			} else {
				String pageData = response.getData().getJson();

				// Only pageData, which is used for the comparison, is rewritten, so a showCart
				// value of 0 versus 1 alone doesn't count as a change; the offer assigned below is
				// response.getData() as received.
				if (!getIntent().getBooleanExtra("showCart", true)
						&& launchIntent.getStringExtra("json").contains("{\"value\":1,\"templateType\":\"showCart\",\"applicationActions\":[]}")) {
					pageData = pageData.replace("{\"value\":0,\"templateType\":\"showCart\",\"applicationActions\":[]}",
							"{\"value\":1,\"templateType\":\"showCart\",\"applicationActions\":[]}");
				}

				// Wraps the data in the same {"message":...} shape as the launch extra; the
				// comparison is on exact text, so differing key order or spacing also counts as a
				// change.
				String cacheData = "{\"message\":" + pageData + "}";
				String previousData = launchIntent.getStringExtra("json");
				if (!cacheData.equals(previousData)) {
					Toast.makeText(this, getString(R.string.update_offer), Toast.LENGTH_SHORT).show();
					this.onDebugMessage("From cache =" + previousData);
					this.onDebugMessage("From task  =" + cacheData);
					offer = response.getData();
					// A null bundle, because this is a refresh, not a state restore.
					populateContent(null);
				}
			}
		}
	}

	protected void saveToHistory() {

		MyApplication app = (MyApplication) getApplication();
		// Stores the Product built in onCreate; onMessage replaces offer but not this page.
		app.getDatabaseAdapter().saveHistory(this.contentStore.getPage());

	}

	/**
	 * The public View parameter fits an android:onClick layout attribute; all launch extras go to
	 * UpdateCartActivity and this screen closes.
	 */
	public void addToCart(View view) {
		Intent intent = new Intent(this, UpdateCartActivity.class);
		intent.putExtras(launchIntent.getExtras());
		this.startActivity(intent);
		this.finish();
	}
}
