/*
 * On every detected scroll step, shifts the cover image of each visible row: down moves it by 0.4
 * × computeParallaxOffset and up by the same amount in the other direction, each kept inside the
 * item's bounds. Down clears and up sets the adapter's scrolling flag, which getView reads to skip
 * its header fade.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.talronor.wszystko.R;

class ParallaxScrollListener implements OnDetectScrollListener {
	final ParallaxAdapter adapter;
	/**
	 * Reused for whichever image view is being shifted; it holds the matrix returned by
	 * getImageMatrix.
	 */
	Matrix m;
	final ParallaxListView listView;

	ParallaxScrollListener(ParallaxAdapter adapter, ParallaxListView listView) {
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public void onScrollDown() {
		adapter.setScrolling(false);
		int firstVisibleItem = listView.getFirstVisiblePosition();
		int lastVisibleItem = listView.getLastVisiblePosition();

		// Child i is the view at adapter position firstVisibleItem + i; a null item ends the loop.
		for (int i = 0; i < lastVisibleItem - firstVisibleItem + 1; i++) {
			ParallaxItem item = adapter.getParallaxItem(firstVisibleItem + i);
			if (item == null) {
				break;
			} else {
				View view = listView.getChildAt(i);
				float delta = adapter.computeParallaxOffset(view) * 0.4f;
				// A step that would reach the bound is dropped whole: with max 9.375, translation
				// 9.3 and weight 0.5, delta 0.2 gives 9.5, so nothing moves.
				if (item.getTranslationY() + delta < item.getMaxTranslationY()) {
					ImageView imageView = (ImageView) listView.getChildAt(i)
							.findViewById(R.id.parallax_item_background_image_IV);

					m = imageView.getImageMatrix();
					m.postTranslate(0, delta);
					imageView.setImageMatrix(m);
					imageView.invalidate();
					item.setTranslationY(item.getTranslationY() + delta);
				}
			}
		}
	}

	@Override
	public void onScrollUp() {
		adapter.setScrolling(true);
		int firstVisibleItem = listView.getFirstVisiblePosition();
		int lastVisibleItem = listView.getLastVisiblePosition();
		for (int i = 0; i < lastVisibleItem - firstVisibleItem + 1; i++) {
			ParallaxItem item = adapter.getParallaxItem(firstVisibleItem + i);
			if (item == null) {
				break;
			} else {
				View view = listView.getChildAt(i);
				float delta = adapter.computeParallaxOffset(view) * 0.4f;
				// Mirror of the down case, checked against the lower bound.
				if (item.getTranslationY() - delta > item.getMinTranslationY()) {
					ImageView imageView = (ImageView) listView.getChildAt(i)
							.findViewById(R.id.parallax_item_background_image_IV);

					m = imageView.getImageMatrix();
					m.postTranslate(0, -delta);
					imageView.setImageMatrix(m);
					imageView.invalidate();
					item.setTranslationY(item.getTranslationY() - delta);
				}
			}
		}
	}

}
