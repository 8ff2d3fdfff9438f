/*
 * Posted when a touch is released, to smooth-scroll forward to the stored header top, where the
 * header transition completes.
 */
package com.talronor.wszystko.activities.templates.wszystko;

class ScrollToOffsetRunnable implements Runnable {
    final WszystkoTemplateScroll scroll;

    ScrollToOffsetRunnable(WszystkoTemplateScroll scroll) {
        this.scroll = scroll;
    }

    @Override
    public void run() {
        scroll.smoothScrollTo(0, scroll.headerTop);
    }
}
