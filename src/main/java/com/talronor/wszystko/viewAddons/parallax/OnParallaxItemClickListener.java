/*
 * The callback the parallax list uses to report a tapped item.
 */
package com.talronor.wszystko.viewAddons.parallax;

/**
 * Receives the tapped item's ParallaxItem.getPosition(), not its adapter index.
 */
public interface OnParallaxItemClickListener {
	void onItemClick(int position);
}
