/*
 * Pairs a parsed reply's body, wrapped as a MessageTemplate, with a code supplied by the caller.
 */
package com.talronor.wszystko.net.model;

import org.apache.http.HttpResponse;

import com.talronor.wszystko.beaconmodel.MessageTemplate;

public class CodedResponse extends BaseResponse {

	private final MessageTemplate data;
	/**
	 * Stays -1 when built straight from an HTTP reply, because only the wrapping constructor sets
	 * it.
	 */
	private int code = -1;

	public CodedResponse(BaseResponse response, int code) {
		super(response);
		data = new MessageTemplate(jsonObject);
		this.code = code;
	}

	public CodedResponse(HttpResponse response) {
		super(response);
		data = new MessageTemplate(jsonObject);
	}

	public int getCode() {
		return code;
	}
	
	public MessageTemplate getData() {
		return data;
	}

	public String getJson() {
		return jsonObject.toString();
	}

}
