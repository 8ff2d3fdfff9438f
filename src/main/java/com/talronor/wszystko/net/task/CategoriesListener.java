/*
 * Callbacks for a categories request: a start signal, then the parsed response or null.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.ProductsResponse;

public interface CategoriesListener {

	public void onRequestStart();
	public void onResult(ProductsResponse response);
	
}
