package com.talronor.wszystko.activities.map;

/**
 * Gets the id of the product whose page was tapped. MapFragment implements it and opens that
 * offer.
 */
public interface OnProductClickListener {
	void onProductClick(long productId);
}
