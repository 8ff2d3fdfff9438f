/*
 * Click listener that dials support for a HelpFragment: the fragment supplies the number from its
 * resources and also starts the dialer, so it has to be attached when the click arrives.
 */
package com.talronor.wszystko.activities.menu;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talronor.wszystko.R;

class CallHelpListener implements View.OnClickListener {
	final HelpFragment owner;

	CallHelpListener(final HelpFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The DIAL intent opens the dialer with the help number filled in; the user places the
		// call. The number comes from a string resource.
		final Intent call = new Intent(Intent.ACTION_DIAL,
				Uri.fromParts("tel", owner.getString(R.string.menu_help_phone), null));
		owner.startActivity(call);
	}
}
