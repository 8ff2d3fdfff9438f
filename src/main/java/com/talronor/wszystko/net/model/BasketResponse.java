/*
 * Wraps a parsed reply as a basket result, exposing its app type, basket id and raw JSON, and
 * reading the template type from the nested message object.
 */
package com.talronor.wszystko.net.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.talronor.wszystko.activities.templates.TemplateType;
import com.talronor.wszystko.beacon.RequestAction;

public class BasketResponse extends BaseResponse {

	private final JSONObject message;
	
	public BasketResponse(BaseResponse response) throws JSONException {
		super(response);
		if (jsonObject != null) {
			// A body without a message object throws JSONException here.
			message = jsonObject.getJSONObject("message");
		} else {
			message = null;
		}
	}
	
	public RequestAction getAppType() {
		return jsonObject == null ? null : RequestAction.fromValue(jsonObject.optString("appType"));
	}

	public String getBasketId() {
		return jsonObject == null ? null : jsonObject.optString("basket_Id");
	}
	
	public String getJson() {
		return jsonObject == null ? null : jsonObject.toString();
	}

	public TemplateType getTemplateType() {
		// Falls back to Unknown when the reply had no body object.
		return message == null ? TemplateType.Unknown : TemplateType.fromValue(message.optString("templateType"));
	}
}
