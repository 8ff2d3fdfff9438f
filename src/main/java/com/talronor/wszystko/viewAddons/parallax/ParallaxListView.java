/*
 * ListView that installs a ScrollDirectionDetector as its real scroll listener during
 * construction. setOnScrollListener is overridden to store the caller's listener in a field rather
 * than replace the detector. The direction callbacks live in onDetectScrollListener, which is set
 * from outside.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ParallaxListView extends ListView {

	private Context context;

	public ParallaxListView(Context context) {
		super(context);
		setup(context, null, null);
	}

	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs, null);
	}

	public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context, attrs, defStyle);

		this.context = context;
	}

	private void initScrollListener() {
		// Goes through super because the override below only stores the listener; calling it here
		// would leave ScrollDirectionDetector uninstalled.
		super.setOnScrollListener(new ScrollDirectionDetector(this));
	}

	/**
	 * Package-visible so other classes here can reach the listener that callers passed in.
	 */
	OnScrollListener scrollListener;
	OnDetectScrollListener onDetectScrollListener;

	public OnDetectScrollListener getOnDetectScrollListener() {
		return onDetectScrollListener;
	}

	public void setOnDetectScrollListener(
			OnDetectScrollListener onDetectScrollListener) {
		this.onDetectScrollListener = onDetectScrollListener;
	}

	/**
	 * attrs and defStyle are accepted but not read; the only step is installing the detector.
	 */
	private void setup(Context context, AttributeSet attrs, Integer defStyle) {
		initScrollListener();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.scrollListener = l;
	}

}
