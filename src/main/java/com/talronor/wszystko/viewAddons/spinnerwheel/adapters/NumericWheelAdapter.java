/*
 * Maps an index to its text by adding it to minValue, so no item costs anything until it is shown.
 */
package com.talronor.wszystko.viewAddons.spinnerwheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over the whole numbers minValue..maxValue (both included); item 0 is minValue.
 * The numbers are computed, not stored.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // For 5..9 this gives 5 items, and index 2 shows 7. A maxValue one below minValue gives 0
        // items.
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        return Integer.toString(minValue + index);
    }
}
