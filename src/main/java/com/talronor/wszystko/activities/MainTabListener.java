/*
 * Moves the ViewPager to the tapped tab's position, then prompts the fragment now shown. A map
 * fragment runs onTabShown and refreshes its markers, and a history fragment gets onResume called
 * on it directly. Unselect and reselect do nothing.
 */
package com.talronor.wszystko.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

class MainTabListener implements ActionBar.TabListener {
    final MainActivity activity;

    MainTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        activity.pager.setCurrentItem(tab.getPosition());

        // The current item is read after setCurrentItem, so the fragment fetched is the one for
        // the tapped tab.
        Fragment f = activity.pagerAdapter.getFragment(activity.pager.getCurrentItem());
        if (f instanceof MapFragment) {
            ((MapFragment) f).onTabShown();
            ((MapFragment) f).refreshMarkers();
        }
        if (f instanceof HistoryFragment) {
            f.onResume();
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
