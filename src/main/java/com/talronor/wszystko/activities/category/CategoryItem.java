/*
 * State of one category row: a fixed id and label, plus a selected flag that row taps and the
 * adapter's bulk select calls change.
 */
package com.talronor.wszystko.activities.category;

public class CategoryItem {
	
	private int id;
	private boolean selected;
	private String label;
	
	public CategoryItem(int id, String label, boolean selected) {
		this.id = id;
		this.selected = selected;
		this.label = label;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public String getLabel() {
		return label;
	}

	public int getId() {
		return id;
	}
}
