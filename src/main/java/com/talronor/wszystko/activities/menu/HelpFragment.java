/*
 * Builds the help screen: a back header and an inflated help layout whose two buttons start a call
 * or an email through listeners that hold this fragment.
 */
package com.talronor.wszystko.activities.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talronor.wszystko.R;

public class HelpFragment extends BaseMenuFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.menu_main, container, false);
		
		addHeader(rootView, R.string.menu_help);
		
		final LinearLayout menuContainer = (LinearLayout) rootView.findViewById(R.id.main_menu_container);
		
		// Inflated with the application context and no parent, then added to the menu container
		// once both buttons have listeners.
		LinearLayout helpLayout = (LinearLayout) LayoutInflater.from(context).
				inflate(R.layout.menu_help, null);
		
		Button callBtn = (Button) helpLayout.findViewById(R.id.call_help_btn);
		
		callBtn.setOnClickListener(new CallHelpListener(this));
		
		Button emailBtn = (Button) helpLayout.findViewById(R.id.email_help_btn);
		
		emailBtn.setOnClickListener(new EmailHelpListener(this));
		
		menuContainer.addView(helpLayout);

		return rootView;
	}
}
