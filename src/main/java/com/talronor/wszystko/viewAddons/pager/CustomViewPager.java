/*
 * A ViewPager whose swiping can be switched off. While it is off, touch events are neither
 * intercepted nor consumed by the pager, so it stays on its page.
 */
package com.talronor.wszystko.viewAddons.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    private int lockPage;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Paging disabled for a page can only be enabled again for the same page.
     */
    public void setPagingEnabled(boolean pagingEnabled, int lPage) {

        // Paging can be re-enabled only with the same lPage that disabled it; any other page
        // leaves it off. For example, disabling with 3 and then enabling with 2 stays off, while
        // enabling with 3 turns it back on.
        if(pagingEnabled && !this.pagingEnabled) { // enable
            if (lockPage == lPage){
                this.pagingEnabled = true;
            }
        }
        else if(!pagingEnabled){
            this.pagingEnabled = false;
            lockPage = lPage;
        }
        else{
            this.pagingEnabled = pagingEnabled;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (this.pagingEnabled ? super.onInterceptTouchEvent(ev) : false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (this.pagingEnabled ? super.onTouchEvent(ev) : false);
    }
}
