/*
 * Holds one product in memory: id, quantity, shop id, a price string, display texts and URLs, and
 * two parallel lists in which key i goes with value i. DatabaseAdapter flattens it into a basket
 * row, and toJson builds a payload holding the id, quantity, numeric price and a parameters
 * object. The lists are raw ArrayLists, but joinList casts their elements to String, so they must
 * hold Strings.
 */
package com.talronor.wszystko.data;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import com.talronor.wszystko.util.ListUtils;

public class Product {

	private int id, quantity, shopId;
	private ArrayList parameterKeys =null;
	private ArrayList parameterValues=null;

	/**
	 * currency starts as "PLN" and is not written by toJson.
	 */
	private String price, currency = "PLN", title, subtitle, description, logoUrl, productImageUrl;

    private boolean enabled;

	/**
	 * Returns a payload even if putting a value fails, since JSONException is only printed.
	 */
	public JSONObject toJson() {
		JSONObject payload = new JSONObject();
		try {
			payload.put("id", id);
			payload.put("quantity", quantity);
			// The price must be a whole-number string such as "1999"; a null or "19.99" price
			// throws NumberFormatException, which this catch does not handle.
			payload.put("price", Long.parseLong(price));
			// Keys ["size","color"] with values ["XL","red"] give {"size":"XL","color":"red"};
			// lists that are null, empty or of different sizes leave out "parameters".
			if (parameterKeys != null && parameterValues != null && parameterKeys.size() > 0 && parameterKeys.size() == parameterValues.size()) {
				JSONObject parameters = new JSONObject();
				for (int i = 0; i < parameterKeys.size(); i++) {
					parameters.put((String) parameterKeys.get(i), parameterValues.get(i));
				}
				payload.put("parameters", parameters);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payload;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}

	/**
	 * If the two lists have drifted to different sizes, both are cleared first: two keys with one
	 * value end up as just the new pair.
	 */
	public void addParameter(String key, String value) {
		if (parameterKeys == null)
			parameterKeys = new ArrayList();
		if (parameterValues == null)
			parameterValues = new ArrayList();
		if (parameterKeys.size() != parameterValues.size()) {
			parameterKeys.clear();
			parameterValues.clear();
		}
		parameterKeys.add(key);
		parameterValues.add(value);
	}

	/**
	 * Replaces only the values list, which can leave it a different size from the keys.
	 */
	public void setParameterValues(ArrayList parameterValues) {
		this.parameterValues = parameterValues;
	}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Arrays of different lengths are ignored. The arrays are copied into ArrayLists because
     * Arrays.asList is fixed-size and a later addParameter would throw on it.
     */
    public void setParameters(String[] keys, String[] values) {
		if (keys.length == values.length) {
			parameterKeys = new ArrayList(Arrays.asList(keys));
			parameterValues = new ArrayList(Arrays.asList(values));
		}
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Compares the stored values with the given list through ListUtils.matches.
	 */
	public boolean matchesParameterValues(ArrayList parameters) {
		return ListUtils.matches(parameterValues, parameters);
	}

	public String getDescription() {
		return description;
	}

	// description holds the product image URL, and subtitle the previous price.
	public String getImageUrl() {
		return description;
	}

	public String getFallbackImageUrl() {
		return logoUrl;
	}

	public String getCurrentPrice() {
		return price;
	}

	public String getPreviousPrice() {
		return subtitle;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setPrice(String priceStr) {
		this.price = priceStr;
	}

	public int getId() {
		return id;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPrice() {
		return price;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getCurrency() {
		return currency;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getShopId() {
		return shopId;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Both getters return the live lists, so changes made by a caller change this product.
	 */
	public ArrayList getParameterKeys() {
		return parameterKeys;
	}

	public ArrayList getParameterValues() {
		return parameterValues;
	}

	/**
	 * Empties the lists but keeps them non-null; joinList then gives "", the same as for a product
	 * that never had parameters.
	 */
	public void clearParameters() {
		if (parameterKeys != null)
			parameterKeys.clear();
		if (parameterValues != null)
			parameterValues.clear();
	}

}
