package com.talronor.wszystko.activities.map;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for the map tab's product pages, found in a layout. Both constructors only pass their
 * arguments to ViewPager.
 */
public class MapViewPager extends ViewPager{

	private boolean pagingEnabled = true;
	
	public MapViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MapViewPager(Context context) {
		super(context);
	}
}
