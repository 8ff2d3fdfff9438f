/*
 * Callbacks for confirming a basket: a start signal, then the response.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

public interface BasketConfirmListener {
		
	public void onConfirmBasketStart();
	public void onResult(BaseResponse response);
	
}
