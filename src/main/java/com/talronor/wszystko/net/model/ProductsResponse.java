/*
 * Maps product names to ids from the body's products array, sorted by name in a TreeMap so that
 * getProductNames returns the names alphabetically.
 */
package com.talronor.wszystko.net.model;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsResponse extends BaseResponse {

	TreeMap productIds;

	public ProductsResponse(BaseResponse response) throws JSONException {
		super(response);
		JSONArray array = jsonObject.getJSONArray("products");
		if (array != null) {
			productIds = new TreeMap();
			for (int i = 0; i < array.length(); i++) {
				JSONObject p = array.getJSONObject(i);
				Integer id = p.getInt("id");
				String name = p.getString("name");
				// A repeated name keeps the last id: entries {id 1, name a} then {id 2, name a}
				// leave a mapped to 2.
				productIds.put(name, id);
			}
		}
	}

	public Integer getProductId(String productName) {
		// An unknown name gives null.
		return (Integer) getProductIds().get(productName);
	}

	public TreeMap getProductIds() {
		return productIds;
	}

	public String[] getProductNames() {
		return (String[]) getProductIds().keySet().toArray(new String[0]);
	}

}
