/*
 * Callback through which the scroll view passes the action bar title's opacity, from 0 to 1.
 */
package com.talronor.wszystko.activities.templates.wszystko;

public interface ScrollListener {
    void setTitleAlpha(float alpha);
}
