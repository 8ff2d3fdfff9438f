/*
 * Wraps one server message as JSON. appType and basket_Id are read from the top level, while
 * title, description and template type are read on demand from the nested "message" object.
 * Equality and hashing use appType, basketId and the JSON text.
 */
package com.talronor.wszystko.beacon;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.talronor.wszystko.activities.templates.TemplateType;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconMessage implements Serializable {

	// JSONObject is not Serializable: writeObject and readObject carry it as its text.
	private transient JSONObject json;
	private String appType;
	private String basketId;

	/**
	 * On invalid JSON the error is printed and json, appType and basketId stay null.
	 */
	public BeaconMessage(String message) {
		try {
			json = new JSONObject(message);
			// optString returns an empty string for a missing key, so a parsed object never leaves
			// appType or basketId null.
			appType = json.optString("appType");
			basketId = json.optString("basket_Id");
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public BeaconMessage(JSONObject message) {
		this.json = message;
		this.appType = message.optString("appType");
		this.basketId = message.optString("basket_Id");
	}

	public String getAppType() {
		return appType;
	}

	public String getBasketId() {
		return basketId;
	}

	/**
	 * Returns null when there is no "message" key. getDescription, getTitle and getTemplateType
	 * read from this object, so they need it to be present.
	 */
	public JSONObject getMessage() {
		return json != null && json.has("message") ? json.optJSONObject("message") : null;
	}

	public String getDescription() {
		return getMessage().optString("description");
	}

	public TemplateType getTemplateType() {
		return TemplateType.fromValue(getMessage().optString("templateType"));
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		BeaconMessage that = (BeaconMessage) o;

		if(!appType.equals(that.appType)) return false;
		if(basketId != null ? !basketId.equals(that.basketId) : that.basketId != null) return false;
		// JSONObject compares by identity, so the JSON texts are compared.
		if(json != null ? that.json == null || !json.toString().equals(that.json.toString()) : that.json != null) return false;

		return true;
	}

	public String getTitle() {
		return getMessage().optString("title");
	}

	public String toJsonString() {
		return json.toString();
	}

	@Override
	public int hashCode() {
		// Uses the same three values as equals, so equal messages get equal hashes.
		int result = json != null ? json.toString().hashCode() : 0;
		result = 31 * result + appType.hashCode();
		result = 31 * result + (basketId != null ? basketId.hashCode() : 0);
		return result;
	}

	/**
	 * defaultWriteObject writes appType and basketId; the JSON follows as text, or null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(json != null ? json.toString() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Must be read in the same order writeObject wrote it. Malformed text is rethrown as an
		// IOException.
		String text = (String) in.readObject();
		try {
			json = text != null ? new JSONObject(text) : null;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
