package com.talronor.wszystko.activities.category;

/**
 * Told after each row tap which of three selection states the list is in.
 */
public interface CategoryListener {
	void onSomeSelected();
	void onAllSelected();
	void onNoneSelected();
}
