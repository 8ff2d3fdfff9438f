/*
 * Base for the menu screens. On attach it stores the application context and binds the host
 * activity as the MenuListener. It builds title-and-text rows and a back-arrow header, and it can
 * swap transition animations for zero-length ones. Subclasses reach the listener and context
 * through protected fields that are set only once onAttach has run, so view-building helpers must
 * not be called before attachment. onResume forwards to the overridable onShow hook.
 */
package com.talronor.wszystko.activities.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.menu.item.MenuItemView;

public class BaseMenuFragment extends Fragment {

	protected Context context;
	
	protected MenuListener listener;
	
	/**
	 * Static, so one flag turns off animations for every menu fragment at once; it is read each
	 * time a transition animation is requested.
	 */
	public static boolean skipAnimations = false;
	
	protected void showValidationError() {
    	Toast.makeText(getActivity(), R.string.validation_error, Toast.LENGTH_LONG).show();
    }
	
	/**
	 * A null header hides the title view; content is a string resource shown as the body text. The
	 * centering flag sets gravity on the title view only.
	 */
	protected View createMenuItem(Integer header, int content, boolean centerAlignContent, boolean hideBottomDivider) {
		final LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_content_item, null);
		
		final TextView tv = (TextView) container.findViewById(R.id.menu_content_item_title);
		
		if (header == null) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(header);
		}
		
		if (centerAlignContent) {
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
		((TextView) container.findViewById(R.id.menu_content_item_tv)).setText(content);
		
		if (hideBottomDivider) {
			container.findViewById(R.id.menu_content_item_bottom_divider).setVisibility(View.GONE);
		}
		
		return container;
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		final Animation anim;
		
		if (skipAnimations) {
			anim = new ZeroDurationAnimation(this);
			
			// With zero duration the transition ends at once instead of running the default
			// animation for transit and nextAnim.
			anim.setDuration(0);
		} else {
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}
		
		return anim;
	}
	
	public void restoreState(Bundle savedInstanceState) {
	}

	protected Activity getHostActivity() {
		return getActivity();
	}

	protected boolean isAppInBackground() {
		return ((MyApplication) getHostActivity().getApplication()).isAppInBackground();
	}

	/**
	 * Called each time the screen is shown (from onResume), once its views exist.
	 */
	public void onShow() {
	}

	@Override
	public void onResume() {
		super.onResume();
		onShow();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The stored application context is what createMenuItem, addHeader and subclasses inflate
		// and build views with.
		context = getActivity().getApplicationContext();

		// The host activity must implement MenuListener; otherwise attachment fails with a
		// ClassCastException that carries the activity's description.
		try {
			listener = (MenuListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMainMenuSelectedListener");
		}
	}
	
	protected void addHeader(View rootView, Integer header) {
		final ViewGroup headerContainer = (ViewGroup) rootView.findViewById(R.id.menu_header_container);
		
		// Layouts without a header container get no header; when the container exists, header must
		// be non-null because it is unboxed.
		if (headerContainer != null) {
			MenuItemView menuItem = new MenuItemView(context, Integer.valueOf(R.drawable.back_ico), 
					header.intValue(), new BackClickListener(this), false, false);
			
			menuItem.applyPadding(0, 0, 0, 0);
			
			headerContainer.addView(menuItem);
			
			headerContainer.setVisibility(View.VISIBLE);
		}
	}
}
