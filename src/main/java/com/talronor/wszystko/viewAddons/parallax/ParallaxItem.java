/*
 * Mutable state for one parallax row: display strings the adapter shows when non-blank, the
 * image's accumulated vertical shift and its bounds, and three flags that the click listeners
 * read. Prices stay strings until the adapter parses them with BigDecimal.
 */
package com.talronor.wszystko.viewAddons.parallax;

public class ParallaxItem {
	private String imageUrl;
	private String title;
	private String description;
	private String currentPrice;
	private String previousPrice;
	private String currency;
	/**
	 * The sum of the shifts ParallaxScrollListener has applied to the cover's matrix; getView
	 * resets it to 0.
	 */
	private float translationY;
	/**
	 * Bounds set by ParallaxImageLoadListener to ±(spare height/2 − 1); a shift step that would
	 * cross one is skipped whole.
	 */
	private float minTranslationY;
	private float maxTranslationY;
	/**
	 * expanded stops both click listeners from touching the buttons, enabled gates
	 * ActionClickListener, and selected makes it hide rather than show. getView clears selected
	 * and clears enabled for rows after the first.
	 */
	private boolean expanded = false;
	private boolean enabled = false;
	private boolean selected = false;

	/**
	 * Reported to the item click listener on taps; both setPosition and setId write it.
	 */
	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The item's id is what clicks report, so it is kept as the position.
	 */
	public void setId(int id) {
		this.position = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String actualPrice) {
		this.currentPrice = actualPrice;
	}

	public String getPreviousPrice() {
		return previousPrice;
	}

	public void setPreviousPrice(String regularPrice) {
		this.previousPrice = regularPrice;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public float getTranslationY() {
		return translationY;
	}

	public void setTranslationY(float translationY) {
		this.translationY = translationY;
	}

	public float getMinTranslationY() {
		return minTranslationY;
	}

	public void setMinTranslationY(float minTranslationY) {
		this.minTranslationY = minTranslationY;
	}

	public float getMaxTranslationY() {
		return maxTranslationY;
	}

	public void setMaxTranslationY(float maxTranslationY) {
		this.maxTranslationY = maxTranslationY;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
