/*
 * A JSONException that also carries the response whose reply could not be read.
 */
package com.talronor.wszystko.net.model;

import org.json.JSONException;

public class ResponseException extends JSONException {

	final BaseResponse response;

	public ResponseException(BaseResponse response, String msg) {
		super(msg);
		this.response = response;
	}

}
