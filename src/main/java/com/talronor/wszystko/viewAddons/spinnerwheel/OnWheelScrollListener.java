/*
 * The finish call comes only after the snap to a whole item, so the current item is final by then.
 */
package com.talronor.wszystko.viewAddons.spinnerwheel;

/**
 * Told when a drag or fling of a wheel begins and when the wheel has settled on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
