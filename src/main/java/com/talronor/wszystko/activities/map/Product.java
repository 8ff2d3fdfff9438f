/*
 * Built by MapPagerAdapter.groupByProduct from the first message seen with a given id, then shown
 * by ProductPageFragment. After that only beaconIds grows, one entry per further point carrying
 * the same product id. MapFragment.selectMarker searches that set to find the page for a tapped
 * beacon's marker.
 */
package com.talronor.wszystko.activities.map;

import java.util.HashSet;
import java.util.Set;

/**
 * One product merged across every beacon that carries it. Prices stay as strings and are parsed
 * only when ProductPageFragment displays them.
 */
public class Product {

	private long id;
	private String imageUrl;
	private String title;
	private String prevPrice;
	private String currentPrice;
	private String currency;
	/**
	 * A set, so a beacon id added twice is kept once. getBeaconIds returns this live set, and
	 * callers add to it directly.
	 */
	private Set beaconIds = new HashSet();
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setPrevPrice(String prevPrice) {
		this.prevPrice = prevPrice;
	}
	public String getPrevPrice() {
		return prevPrice;
	}
	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}
	public String getCurrentPrice() {
		return currentPrice;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCurrency() {
		return currency;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public Set getBeaconIds() {
		return beaconIds;
	}
}
