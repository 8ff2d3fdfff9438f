/*
 * Static helpers that take pixel values; callers convert dimensions first, as AboutMenuFragment
 * does with getDimensionPixelSize.
 */
package com.talronor.wszystko.viewAddons;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's margins or padding in pixels, in the order left, top, right, bottom.
 */
public class ViewHelper {

    /**
     * Does nothing when the view's layout params carry no margins.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Changing the params object alone does not lay the view out again, so a layout pass
            // is requested.
            view.requestLayout();
        }
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }
}
