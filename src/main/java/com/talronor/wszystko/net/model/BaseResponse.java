/*
 * Reads an HTTP reply body as UTF-8 and parses it into a JSON array or a JSON object, keeping the
 * status code beside it. Typed responses wrap an already parsed instance through the copy
 * constructor and read the protected fields.
 */
package com.talronor.wszystko.net.model;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {

	protected JSONObject jsonObject;
	protected JSONArray jsonArray;
	protected int statusCode;

	/**
	 * A null other leaves every field at its default, and the parsed array is not shared.
	 */
	public BaseResponse(BaseResponse other) {
		if (other != null) {
			if (other.jsonObject != null) {
				jsonObject = other.jsonObject;
			}
			statusCode = other.statusCode;
		}
	}

	public BaseResponse(HttpResponse response) {
		try {
			if (response == null || response.getEntity() == null) {
				throw new ResponseException(this, "Null HttpEntity in HttpResponse");
			}

			String jsonText = EntityUtils.toString(response.getEntity(), "UTF-8");
			statusCode = response.getStatusLine().getStatusCode();

			if (jsonText != null && !jsonText.equals("")) {
				// Text starting with '[' fills jsonArray and anything else fills jsonObject; an
				// empty or null body leaves both null.
				if (jsonText.startsWith("[")) {
					jsonArray = new JSONArray(jsonText);
				} else {
					jsonObject = new JSONObject(jsonText);
				}
			}
		} catch (Throwable t) {
			// Rethrows checked exceptions such as ResponseException, JSONException or IO errors
			// unchanged, although the constructor declares none.
			throw BaseResponse.<RuntimeException>sneakyThrow(t);
		}
	}

	public int getErrorCode() {
		int errorCode = statusCode;
		// The body's integer error field wins over the HTTP status: status 200 with {"error":5}
		// gives 5, while a non-integer error value keeps the status.
		if (jsonObject != null && jsonObject.has("error")) {
			try {
				errorCode = jsonObject.getInt("error");
			} catch (JSONException e) {
			}
		}
		return errorCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	// Rethrows any exception, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
