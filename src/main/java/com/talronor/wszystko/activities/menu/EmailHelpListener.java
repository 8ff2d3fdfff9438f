/*
 * Opens an email composer addressed to the help address resource, with a subject that gives the
 * app name, its version and the help title.
 */
package com.talronor.wszystko.activities.menu;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.talronor.wszystko.R;

class EmailHelpListener implements View.OnClickListener {
	final HelpFragment owner;

	EmailHelpListener(final HelpFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		final Intent email = new Intent(
				Intent.ACTION_SENDTO,
				Uri.fromParts("mailto",
						owner.getString(R.string.menu_help_email), null));
		// Stays empty if the package lookup fails, so the subject then has no version but the
		// email still opens.
		String version = "";

		try {
			version = owner.context.getPackageManager().getPackageInfo(
							owner.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		email.putExtra(Intent.EXTRA_SUBJECT,
				"[" + owner.getString(R.string.app_name) + " " + version
						+ " Android] "
						+ owner.getString(R.string.menu_help));
		owner.startActivity(email);
	}
}
