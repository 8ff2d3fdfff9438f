/*
 * Quantity wheel listener that stores the selected quantity in UpdateCartActivity and recalculates
 * the shown price on every change.
 */
package com.talronor.wszystko.activities;

import com.talronor.wszystko.viewAddons.spinnerwheel.AbstractWheel;
import com.talronor.wszystko.viewAddons.spinnerwheel.OnWheelChangedListener;

class QuantityWheelListener implements OnWheelChangedListener {

    final UpdateCartActivity activity;

    QuantityWheelListener(UpdateCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWheelChanged(AbstractWheel wheel, int oldValue, int newValue) {
        // Wheel items are zero-based and the quantity is one-based: item 0 gives 1, item 4 gives
        // 5.
        activity.quantity = wheel.getCurrentItem() + 1;
        activity.refreshPrice();
    }
}
