/*
 * Receives the old and new item indices; one call may jump several items when a single scroll step
 * covers more than one item.
 */
package com.talronor.wszystko.viewAddons.spinnerwheel;

/**
 * Told after each change of a wheel's current item, during scrolling as well as on setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onWheelChanged(AbstractWheel wheel, int oldValue, int newValue);
}
