/*
 * Displays the offer's HTML in a WebView created in code rather than from a layout.
 * setContentLayout must run before populateContent, as the base onCreate ensures, because
 * populateContent uses webView.
 */
package com.talronor.wszystko.activities.templates;

import android.os.Bundle;
import android.webkit.WebView;

public class WebViewTemplateActivity extends BaseTemplateActivity {

	WebView webView;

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

		String page = this.offer.getHtml();
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// With a null base URL the page loads as about:blank, so relative links in the HTML have
		// nothing to resolve against.
		webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);

		saveToHistory();
	}

	@Override
	protected void setContentLayout() {
		webView = new WebView(this);
		setContentView(webView);
	}
}
