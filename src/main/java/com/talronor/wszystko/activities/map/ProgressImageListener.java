package com.talronor.wszystko.activities.map;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Switches a product page between its spinner and its image while the universal image loader
 * fetches. When loading starts the image hides and the spinner shows; when it completes they swap
 * back. Failure and cancellation are not overridden, so in those cases the views stay as the start
 * left them.
 */
class ProgressImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener{

	final ProductPageFragment fragment;
	final ProgressBar progressBar;
	
	ProgressImageListener(final ProductPageFragment fragment, final ProgressBar progressBar) {
		this.fragment = fragment;
		this.progressBar = progressBar;
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		view.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		super.onLoadingStarted(imageUri, view);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		super.onLoadingComplete(imageUri, view, loadedImage);
	}
}
