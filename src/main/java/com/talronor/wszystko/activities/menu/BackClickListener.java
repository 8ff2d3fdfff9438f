/*
 * Click handler that sends a Back action to the owning menu fragment's listener when clicked.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final BaseMenuFragment owner;
	
	BackClickListener(BaseMenuFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.listener.onMenuAction(MenuAction.Back);
	}
}
