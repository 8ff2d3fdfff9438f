/*
 * Restyles MainActivity's filter field on every edit and re-submits the search each time, so
 * clearing the field also resubmits it. Blank text (null or only whitespace) gets the search-bar
 * background, hides the clear icon and drops focus with the keyboard hidden. Other text gets a
 * white background and shows the icon.
 */
package com.talronor.wszystko.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.talronor.wszystko.R;

class FilterTextWatcher implements TextWatcher {
    final MainActivity activity;

    FilterTextWatcher(MainActivity activity) {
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
        // Trimming means "  " counts as blank, like "".
        if (s == null || s.toString().trim().equals("")) {
            activity.filterEditText.setBackgroundColor(activity.getResources().getColor(R.color.search_bar_bg_color));
            activity.submitSearchText();
            activity.searchClearIcon.setVisibility(View.INVISIBLE);
            activity.clearFocusAndHideKeyboard();
        } else {
            activity.filterEditText.setBackgroundColor(activity.getResources().getColor(R.color.white));
            activity.submitSearchText();
            activity.searchClearIcon.setVisibility(View.VISIBLE);
        }
    }
}
