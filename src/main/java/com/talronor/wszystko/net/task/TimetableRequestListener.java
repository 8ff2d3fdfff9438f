/*
 * TimetableRequestTask calls onTimetableRequestStart before sending and onResponse afterwards,
 * both on the main thread.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

/**
 * Callbacks for TimetableRequestTask. onResponse may receive null when the request fails.
 */
public interface TimetableRequestListener {

	public void onTimetableRequestStart();

	public void onResponse(BaseResponse response);
}
