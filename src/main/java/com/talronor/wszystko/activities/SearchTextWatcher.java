/*
 * Restyles MainActivity's map search field on each edit. Blank or null text gets the search-bar
 * background, a hidden clear icon and dropped focus with the keyboard hidden. Other text gets a
 * white background and a visible clear icon. Unlike the filter watcher, it submits nothing, so
 * geocoding waits for an editor action or a suggestion tap.
 */
package com.talronor.wszystko.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.talronor.wszystko.R;

class SearchTextWatcher implements TextWatcher {
    final MainActivity activity;

    SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null || s.toString().trim().equals("")) {

            activity.mapSearchView.setBackgroundColor(activity.getResources().getColor(R.color.search_bar_bg_color));
            activity.searchClearIcon.setVisibility(View.INVISIBLE);

            activity.clearFocusAndHideKeyboard();
        } else {
            activity.mapSearchView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            activity.searchClearIcon.setVisibility(View.VISIBLE);
        }
    }
}
