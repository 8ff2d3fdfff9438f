/*
 * Main-thread hooks that a request task calls before sending and then with the parsed reply or
 * null.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

public interface RequestListener {

	public void onStart();

	public void onResponse(BaseResponse response);
}
