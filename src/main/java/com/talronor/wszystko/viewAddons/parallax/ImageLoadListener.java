/*
 * Image loading callback that sizes and places a row's cover image. While loading, the image is
 * hidden behind the progress bar. Once loaded, a scale-and-translate matrix is built that covers
 * the screen width and leaves spare height, and the item stores how far the image may later be
 * shifted vertically. ParallaxScrollHandler reads those bounds when it moves the image.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

class ImageLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

    final BaseParallaxAdapter adapter;
    final ParallaxViewHolder holder;
    final ParallaxItem item;

    ImageLoadListener(BaseParallaxAdapter adapter, ParallaxViewHolder holder, ParallaxItem item) {
        this.adapter = adapter ;
        this.holder = holder ;
        this.item = item ;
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

        // Scale is chosen so the image is wider than metrics.widthPixels and at least
        // itemWidth*1.4+1 tall; e.g. a 1080 px screen, itemWidth 400 and a 540x300 image give
        // 1081/540≈2.002, height ≈600.6, above 561, so that scale stands.
        float scale = 1.001f;
        boolean scaledToWidth = false;
        boolean scaledToHeight = false;
        if (adapter.metrics.widthPixels > loadedImage.getWidth()) {
            scaledToWidth = true;
            scale = (((float) adapter.metrics.widthPixels +1) / loadedImage.getWidth());
        }
        if (loadedImage.getHeight() * scale < (adapter.itemWidth+adapter.itemWidth*0.4f+1)) {
            scale = (adapter.itemWidth+adapter.itemWidth*0.4f+1) / loadedImage
                    .getHeight();
            scaledToHeight = true;
        }
        // When neither stretch was needed, the larger of the two scales, each with two spare
        // pixels, is used.
        if (!scaledToWidth && !scaledToHeight) {
            float heightScale = (adapter.itemWidth +
                    adapter.itemWidth*0.4f+1+1) / loadedImage
                        .getHeight();
            float widthScale = (adapter.metrics.widthPixels +1.0f +1.0f) / loadedImage.getWidth();

            if (widthScale > heightScale) {
                scale = widthScale;
            } else {
                scale = heightScale;
            }
        }

        // topOffset is half the scaled height beyond itemWidth, here (600.6-400)/2≈100.3, which
        // centres the image and lets it shift about 99.3 either way; left is
        // (1081-1080)*-0.5=-0.5.
        float topOffset = (loadedImage.getHeight() * scale - adapter
                .itemWidth) * 1 / 2.0f;
        float left = (loadedImage.getWidth() * scale - adapter.metrics
                .widthPixels) * -1 / 2.0f;

        item.setMaxTranslationY(
                topOffset - 1);
        item.setMinTranslationY(
                topOffset * -1 +
                        1);
        Matrix matrix = holder.coverImage.getImageMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(left, topOffset * -1);
        holder.coverImage.setImageMatrix(matrix);
        holder.coverImage.setVisibility(View.VISIBLE);

        super.onLoadingComplete(imageUri, view, loadedImage);
    }

}
