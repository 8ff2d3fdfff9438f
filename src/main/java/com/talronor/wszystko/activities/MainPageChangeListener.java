/*
 * Keeps the action bar tab and the search fields in step with the ViewPager page. Page 1 shows the
 * map search field and hides the filter field, and every other page does the reverse. The clear
 * icon is then made visible only when the field now on screen holds non-blank text, so it always
 * matches that field. The null checks let this run before those views exist.
 */
package com.talronor.wszystko.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.talronor.wszystko.util.ListUtils;

class MainPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final MainActivity activity;

    MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int i) {
        // Selects the tab at the same index, so a swipe also moves the tab bar.
        activity.getSupportActionBar().setSelectedNavigationItem(i);

        if (i == 1) {
            if (activity.mapSearchView != null) {
                activity.mapSearchView.setVisibility(View.VISIBLE);
                // Without braces, the if/else below is the whole body of this null check.
                if (activity.searchClearIcon != null)
                    if (ListUtils.isBlank(activity.mapSearchView.getText().toString()))
                        activity.searchClearIcon.setVisibility(View.INVISIBLE);
                    else
                        activity.searchClearIcon.setVisibility(View.VISIBLE);
            }
            if (activity.filterEditText != null) {
                activity.filterEditText.setVisibility(View.GONE);
            }
        } else {
            if (activity.mapSearchView != null) {
                activity.mapSearchView.setVisibility(View.GONE);
            }
            if (activity.filterEditText != null) {
                activity.filterEditText.setVisibility(View.VISIBLE);
                if (activity.searchClearIcon != null) {
                    if (ListUtils.isBlank(activity.filterEditText.getText().toString()))
                        activity.searchClearIcon.setVisibility(View.INVISIBLE);
                    else
                        activity.searchClearIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
