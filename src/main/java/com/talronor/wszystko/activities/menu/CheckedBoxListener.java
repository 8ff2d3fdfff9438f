/*
 * Clicking the all-selected icon clears every category in the adapter and switches the box to its
 * none-selected icon.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class  CheckedBoxListener implements View.OnClickListener {
	final CategoriesMenuFragment owner;

	CheckedBoxListener(final CategoriesMenuFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.adapter.deselectAll();
		owner.onNoneSelected();
	}
}
