package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

/**
 * Callbacks for AltRequestTask. onResponse may receive null when the request fails.
 */
public interface AltRequestListener {

	public void onAltRequestStart();

	public void onResponse(BaseResponse response);
}
