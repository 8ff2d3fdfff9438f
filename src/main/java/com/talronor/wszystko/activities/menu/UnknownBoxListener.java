/*
 * Clicking the some-selected icon selects every category in the adapter and switches the box to
 * its all-selected icon.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class UnknownBoxListener implements View.OnClickListener {
	final CategoriesMenuFragment owner;

	UnknownBoxListener(final CategoriesMenuFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.adapter.selectAll();
		owner.onAllSelected();
	}
}
