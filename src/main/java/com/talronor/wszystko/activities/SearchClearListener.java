/*
 * Empties whichever search field is visible, the filter field or the map search field, then hides
 * the clear icon in every case.
 */
package com.talronor.wszystko.activities;

import android.view.View;

class SearchClearListener implements View.OnClickListener {
    final MainActivity activity;

    SearchClearListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.filterEditText != null && activity.filterEditText.getVisibility() == View.VISIBLE) {
            // A focused field gets "" and an unfocused one gets null. A TextView shows both as
            // empty text.
            if (activity.filterEditText.hasFocus())
                activity.filterEditText.setText("");
            else
                activity.filterEditText.setText(null);
        }
        // Checked separately, so if both fields were visible, both would be cleared.
        if (activity.mapSearchView != null && activity.mapSearchView.getVisibility() == View.VISIBLE) {
            if (activity.mapSearchView.hasFocus())
                activity.mapSearchView.setText("");
            else
                activity.mapSearchView.setText(null);
        }
        activity.searchClearIcon.setVisibility(View.INVISIBLE);
    }
}
