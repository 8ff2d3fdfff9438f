/*
 * Click handler for a row's cover image and content area: it first closes open action buttons on
 * an item that is not expanded, then reports the item's stored position to the adapter's item
 * click listener when one is set.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
	final ParallaxAdapter adapter;
	final ParallaxItem item;
	final ParallaxViewHolder holder;

	ItemClickListener(ParallaxAdapter adapter, ParallaxItem item,
			ParallaxViewHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		if (!item.isExpanded()) {
			if (item.isSelected()) {
				adapter.hideButtons(item, holder);
			}
		}

		if (adapter.itemClickListener != null) {
			adapter.itemClickListener.onItemClick(item.getPosition());
		}
	}
}
