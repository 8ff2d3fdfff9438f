/*
 * Keeps a CustomPagerIndicator in step with a ViewPager: on each page selection it records the new
 * active index, rebuilds the dots, and then invalidates so the indicator redraws.
 */
package com.talronor.wszystko.viewAddons.pager;

import android.support.v4.view.ViewPager;

/**
 * Moves the indicator's active dot to the page the pager selects.
 */
class IndicatorPageListener extends ViewPager.SimpleOnPageChangeListener {
    final CustomPagerIndicator indicator;
    final ViewPager pager;

    IndicatorPageListener(CustomPagerIndicator indicator, ViewPager pager) {
        this.indicator = indicator;
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        indicator.setActivOnPage(position);
        indicator.setupDots();
        indicator.invalidate();
    }
}
