/*
 * A fixed key set for a colour map, with inactive-dot colours kept apart from active-dot colours.
 */
package com.talronor.wszystko.viewAddons.pager;

/**
 * Keys of the colour map given to CustomPagerIndicator: the outline and fill of the inactive dots
 * and of the active dot.
 */
public enum IndicatorColorKeys {
    BACKGROUND_STROKE,
    BACKGROUND_FILL,
    ACTIVE_STROKE,
    ACTIVE_FILL
}
