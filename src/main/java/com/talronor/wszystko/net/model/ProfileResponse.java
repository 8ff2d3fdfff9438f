/*
 * Reads profile fields from the parsed reply on each call, returning "" for missing text fields
 * and -1 for missing ranges instead of throwing.
 */
package com.talronor.wszystko.net.model;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfileResponse extends BaseResponse {

	public ProfileResponse(BaseResponse response) {
		super(response);
	}

	public String getName() {
		try {
			return jsonObject.getString("name");
		} catch (JSONException e) {
			return "";
		}
	}

	public String getBirthday() {
		try {
			return jsonObject.getString("birthday");
		} catch (JSONException e) {
			return "";
		}
	}

	public String getSex() {
		try {
			return jsonObject.getString("sex");
		} catch (JSONException e) {
			
			return "";
		}
	}

	public double getNearRange() {
		try {
			return jsonObject.getDouble("nearRange");
		} catch (JSONException e) {
			return -1;
		}
	}

	public double getFarRange() {
		try {
			return jsonObject.getDouble("farRange");
		} catch (JSONException e) {
			return -1;
		}
	}

	/**
	 * Any entry that is not an object with an integer id empties the whole result: [{"id":3},{}]
	 * gives an empty array, not [3, 0].
	 */
	public int[] getLightProductIds() {
		// A missing lightProducts key also ends with an empty array, through the catch.
		int[] itemIds = new int[0];
		try {
			JSONArray array = jsonObject.getJSONArray("lightProducts");
			if (array != null) {
				itemIds = new int[array.length()];
				for (int i = 0; i<itemIds.length; i++) {
					itemIds[i] = array.getJSONObject(i).getInt("id");
				}
			}
		} catch (JSONException e) {
			itemIds = new int[0];
		}

		return itemIds;
	}

}
