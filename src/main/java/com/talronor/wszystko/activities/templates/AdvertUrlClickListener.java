/*
 * Opens the offer's first button URL in a browser when the advert link button is tapped, ignoring
 * taps within two seconds of the last accepted one. The timestamp is kept on the activity.
 */
package com.talronor.wszystko.activities.templates;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class AdvertUrlClickListener implements View.OnClickListener {
    
    final AdvertTemplateActivity activity;

    AdvertUrlClickListener (AdvertTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // Example: last accepted at 10000 ms, so taps before 12000 ms are ignored.
        if (activity.lastClickTime + 2000 <= clickTime) {
            activity.lastClickTime = clickTime;
            String url = activity.offer.getButton1Url().trim();
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
              
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }            
    }
}
