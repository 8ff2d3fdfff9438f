/*
 * Builds the FAQ screen: a back header titled with the FAQ string, followed by nine
 * question-and-answer rows made by createMenuItem.
 */
package com.talronor.wszystko.activities.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talronor.wszystko.R;

public class FaqFragment extends BaseMenuFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.menu_main, container, false);
		
		addHeader(rootView, R.string.menu_faq);
		
		final LinearLayout menuContainer = (LinearLayout) rootView.findViewById(R.id.main_menu_container);

		// Rows appear in the order they are added. Each uses its title resource as the header and
		// its content resource as the body, left-aligned, with the bottom divider shown.
		menuContainer.addView(createMenuItem(R.string.menu_faq_title1, R.string.menu_faq_content1, false, false));
		menuContainer.addView(createMenuItem(R.string.menu_faq_title2, R.string.menu_faq_content2, false, false));
		menuContainer.addView(createMenuItem(R.string.menu_faq_title3, R.string.menu_faq_content3, false, false));
		menuContainer.addView(createMenuItem(R.string.menu_faq_title4, R.string.menu_faq_content4, false, false));
		menuContainer.addView(createMenuItem(R.string.menu_faq_title5, R.string.menu_faq_content5, false, false));
		menuContainer.addView(createMenuItem(R.string.menu_faq_title6, R.string.menu_faq_content6, false, false));
		menuContainer.addView(createMenuItem(R.string.menu_faq_title7, R.string.menu_faq_content7, false, false));
		menuContainer.addView(createMenuItem(R.string.menu_faq_title8, R.string.menu_faq_content8, false, false));
		// The last row hides its bottom divider so that no separator trails the list; a tenth
		// question would need this flag moved to the new last row.
		menuContainer.addView(createMenuItem(R.string.menu_faq_title9, R.string.menu_faq_content9, false, true));
		
		return rootView;
	}

}
