/*
 * Tracks whether UpdateCartActivity's wheel is being scrolled and refreshes the price when
 * scrolling starts and when it stops.
 */
package com.talronor.wszystko.activities;

import com.talronor.wszystko.viewAddons.spinnerwheel.AbstractWheel;
import com.talronor.wszystko.viewAddons.spinnerwheel.OnWheelScrollListener;

class WheelScrollStateListener implements OnWheelScrollListener {

    final UpdateCartActivity activity;

    WheelScrollStateListener(UpdateCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollingStarted(AbstractWheel wheel) {
        // The flag is set before refreshPrice, so the refresh sees the current scroll state.
        activity.scrolling = true;
        activity.refreshPrice();
    }

    @Override
    public void onScrollingFinished(AbstractWheel wheel) {
        activity.scrolling = false;
        activity.refreshPrice();
    }
}
