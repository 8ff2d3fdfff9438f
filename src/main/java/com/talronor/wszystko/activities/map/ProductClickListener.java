package com.talronor.wszystko.activities.map;

import android.view.View;

/**
 * Sends a tap on a product page to the page's listener with the page's product id. Nothing happens
 * when no listener was set.
 */
class ProductClickListener implements View.OnClickListener {
	
	final ProductPageFragment fragment;
	
	ProductClickListener(final ProductPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		if (fragment.listener != null) {
			fragment.listener.onProductClick(fragment.productId);
		}
	}
}
