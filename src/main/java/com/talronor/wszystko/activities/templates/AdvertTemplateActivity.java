/*
 * Renders an advert offer: title, logo, first product image, two text blocks and a link button,
 * each hidden when its data is absent. loadImage sends each image through an AdvertImageListener,
 * which toggles its progress view. The link button opens the offer URL through
 * AdvertUrlClickListener, which reads and writes lastClickTime here. onClick maps three buttons to
 * the base class's action arrays and passes each action to the beacon registry.
 */
package com.talronor.wszystko.activities.templates;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talronor.wszystko.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertTemplateActivity extends BaseTemplateActivity implements View.OnClickListener {
	/**
	 * Time in milliseconds of the last accepted link click; it starts at 0, so the first click
	 * always passes the two-second check.
	 */
	long lastClickTime;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	/**
	 * fitToScreen is true only for the product image, so only that view is stretched to the screen
	 * width.
	 */
	private void loadImage(String url, ImageView imageView, View progressView, boolean fitToScreen) {

		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}

		// Options are built once and reused: memory and disk caching, with the view cleared before
		// each load.
		if (displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();
		}
		Log.e("error", "image url = " + url);
		ImageLoader.getInstance().displayImage(url, imageView, displayOptions, new AdvertImageListener (this, progressView, fitToScreen));
	}

	@Override
	protected void populateContent(Bundle savedInstanceState) {

		// populateContent can run again from onMessage with a refreshed offer, so each view's
		// visibility and text are set anew on every call.
		if (offer != null) {

			TextView title = (TextView) findViewById(R.id.title);
			if (offer.getTitle() != null) {
				title.setText(offer.getTitle());
				title.setVisibility(View.VISIBLE);
				if (this.actionBarTitle != null) {
					actionBarTitle.setText(offer.getTitle());
				}
			} else {
				title.setVisibility(View.GONE);
				if (this.actionBarTitle != null) {
					actionBarTitle.setText("");
				}
			}

			if (offer.getLogoUrl() != null) {
				findViewById(R.id.logo_image_RL).setVisibility(View.VISIBLE);
				ImageView logoIV = (ImageView) findViewById(R.id.logo_iv);
				loadImage(offer.getLogoUrl(), logoIV, findViewById(R.id.logo_image_PB), false);
			} else {
				findViewById(R.id.logo_image_RL).setVisibility(View.GONE);
			}

			// Only the first image URL is shown; an empty list hides the whole image block.
			if (offer.getImageUrls() != null && offer.getImageUrls().size() > 0) {
				findViewById(R.id.product_image_RL).setVisibility(View.VISIBLE);

				ImageView productImageIV = (ImageView) findViewById(R.id.product_image_IV);
				loadImage(offer.getImageUrls().get(0), productImageIV, findViewById(R.id.product_image_PB), true);

			} else {
				findViewById(R.id.product_image_RL).setVisibility(View.GONE);
			}

			if (offer.getText1() != null) {
				TextView textView1 = (TextView) findViewById(R.id.text1);
				textView1.setVisibility(View.VISIBLE);
				textView1.setText(offer.getText1());
			}

			// Whitespace-only text2 counts as absent; text1 then gets the segment top padding
			// instead.
			if (offer.getText2() != null && !offer.getText2().trim().equals("")) {
				TextView textView2 = (TextView) findViewById(R.id.text2);
				textView2.setVisibility(View.VISIBLE);
				textView2.setText(offer.getText2());
			} else {
				findViewById(R.id.text2).setVisibility(View.GONE);
				TextView textView1 = (TextView) findViewById(R.id.text1);
				textView1.setPadding(0, getResources().getDimensionPixelSize(R.dimen.segment_padding_top), 0, 0);
			}

			// A null button title leaves the button as the layout defines it; a title with a blank
			// URL hides the button.
			if (offer.getButton1Title() != null) {
				Button url = (Button) findViewById(R.id.template_advert_url_Btn);
				url.setText(offer.getButton1Title());

				if (offer.getButton1Url() != null && !offer.getButton1Url().trim().equals("")) {
					url.setOnClickListener(new AdvertUrlClickListener (this));
					url.setVisibility(View.VISIBLE);
				} else {
					url.setVisibility(View.GONE);
				}
			}

			// Runs on every populate, including the repopulate after a cache refresh.
			saveToHistory();
		}

	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.template_advert);
	}

	@Override
	public void onClick(View v) {
		JSONArray clickedActions = null;

		// A click from any other view leaves clickedActions null and does nothing.
		if (v == findViewById(R.id.button)) {
			// Slots 0 to 2 of buttonActions pair with button, button2 and button3; an unfilled
			// slot is null and triggers nothing.
			clickedActions = buttonActions[0];
		}
		if (v == findViewById(R.id.button2)) {
			clickedActions = buttonActions[1];
		}
		if (v == findViewById(R.id.button3)) {
			clickedActions = buttonActions[2];
		}

		if (clickedActions != null) {
			// Each action overwrites appType and id on the shared contentStore before
			// handleAction, so the actions run one at a time in array order; a JSONException skips
			// only that action.
			for (int i = 0; i < clickedActions.length(); i++) {
				try {
					final JSONObject actionDetails = clickedActions.getJSONObject(i);
					contentStore.setAppType(actionDetails.getString("appType"));
					contentStore.setActionId(actionDetails.getInt("id"));

					beaconScanner.handleAction(this, contentStore);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
