/*
 * Posted when a touch is released, to smooth-scroll back to a y equal to the view's own top in its
 * parent.
 */
package com.talronor.wszystko.activities.templates.wszystko;

class ScrollToTopRunnable implements Runnable {
    final WszystkoTemplateScroll scroll;

    ScrollToTopRunnable(WszystkoTemplateScroll scroll) {
        this.scroll = scroll;
    }

    @Override
    public void run() {
        scroll.smoothScrollTo(0, scroll.getTop());
    }
}
