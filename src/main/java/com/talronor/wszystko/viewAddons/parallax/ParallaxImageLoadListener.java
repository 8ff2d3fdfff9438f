/*
 * Image loader callbacks for one row's cover. While the image loads, the cover is hidden behind
 * the progress bar. On completion the bitmap is scaled to fill the frame with some spare height
 * and is centered. That spare height becomes the item's allowed parallax range.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

class ParallaxImageLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	final ParallaxAdapter adapter;
	final ParallaxViewHolder holder;
	final ParallaxItem item;

	ParallaxImageLoadListener(ParallaxAdapter adapter,
			ParallaxViewHolder holder, ParallaxItem item) {
		this.adapter = adapter;
		this.holder = holder;
		this.item = item;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		holder.coverImage.setVisibility(View.INVISIBLE);
		holder.progressBar.setVisibility(View.VISIBLE);
		super.onLoadingStarted(imageUri, view);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		holder.progressBar.setVisibility(View.INVISIBLE);

		int scaledToWidth = 0;
		int scaledToHeight = 0;

		// Just over 1, so the height check below can still raise the scale.
		float scale = 1.001f;

		// A bitmap narrower than half the screen is scaled to that width plus one. For width 400
		// this gives 541/400 = 1.3525; with height 300 the scaled 405.75 already exceeds 385 ×
		// 1.05 + 1 = 405.25, so the height step is skipped.
		if (adapter.halfScreenWidth > loadedImage.getWidth()) {
			scaledToWidth = 1;
			scale = adapter.halfScreenWidth + 1;
			scale /= loadedImage.getWidth();
		}

		if (loadedImage.getHeight() * scale < adapter.itemWidth
				+ adapter.itemWidth * 0.05f + 1) {
			scale = (adapter.itemWidth + adapter.itemWidth
					* 0.05f + 1);
			scale /= loadedImage.getHeight();

			scaledToHeight = 1;
		}

		// Example: half width 540, itemWidth 385, bitmap 800x600: heightScale = 406.25/600 ≈ 0.677,
		// widthScale = 541/800 ≈ 0.676, so scale ≈ 0.677 and y = (406.25 - 385)/2 = 10.625.
		if (scaledToWidth == 0 && scaledToHeight == 0) {
			float heightScale = (adapter.itemWidth + adapter.itemWidth
					* 0.05f + 1 + 1)
					/ loadedImage.getHeight();
			float widthScale = (adapter.halfScreenWidth + 1f) / loadedImage.getWidth();
			scale = heightScale > widthScale ? heightScale : widthScale;
		}

		// y is half the spare height and x is minus half the spare width. For the example above, y
		// = 10.375 and x = −0.5, so the range is ±9.375 and the image shifts up by y to start
		// centered.
		float y = loadedImage.getHeight() * scale - adapter.itemWidth;
		y /= 2;

		float x = loadedImage.getWidth() * scale - adapter.halfScreenWidth;
		x /= -2;

		item.setMaxTranslationY(y - 1);
		item.setMinTranslationY(-y + 1);

		Matrix m = holder.coverImage.getImageMatrix();
		m.setScale(scale, scale);
		m.postTranslate(x, -y);

		holder.coverImage.setImageMatrix(m);
		holder.coverImage.setVisibility(View.VISIBLE);

		super.onLoadingComplete(imageUri, view, loadedImage);
	}
}
