/*
 * Click handler for a row's stop button: when the item is enabled and not expanded, a tap hides
 * the action buttons if the item is selected and shows them otherwise, both through the adapter.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final ParallaxAdapter adapter;
	final ParallaxItem item;
	final ParallaxViewHolder holder;

	ActionClickListener(ParallaxAdapter adapter, ParallaxItem item,
			ParallaxViewHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		if (item.isEnabled() && !item.isExpanded()) {
			if (item.isSelected()) {
				adapter.hideButtons(item, holder);
			} else {
				adapter.showButtons(item, holder);
			}
		}
	}
}
