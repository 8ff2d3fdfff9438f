/*
 * Callbacks for scroll direction; ParallaxScrollListener moves cover images on each.
 */
package com.talronor.wszystko.viewAddons.parallax;

public interface OnDetectScrollListener {

	public void onScrollDown();

	public void onScrollUp();
}
