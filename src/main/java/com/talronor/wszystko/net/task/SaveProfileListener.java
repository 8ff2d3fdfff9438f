/*
 * Profile-save callbacks: start, then the reply, or null after a failure.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

public interface SaveProfileListener {
	public void onSaveProfileStart();
	public void onResponse(BaseResponse response);
}
