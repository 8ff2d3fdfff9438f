package com.talronor.wszystko.activities;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Switches a cart row between its progress view and its thumbnail. onLoadingStarted hides the
 * thumbnail, and onLoadingComplete shows it with the bitmap.
 */
class ProductImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final CartActivity activity;
    final CartItemViewHolder holder;

    ProductImageListener(CartActivity activity, CartItemViewHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        holder.thumbView.setVisibility(View.INVISIBLE);
        holder.thumbProgress.setVisibility(View.VISIBLE);
        super.onLoadingStarted(imageUri, view);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        holder.thumbProgress.setVisibility(View.INVISIBLE);
        holder.thumbView.setImageBitmap(bitmap);
        holder.thumbView.setVisibility(View.VISIBLE);
        super.onLoadingComplete(imageUri, view, bitmap);
    }
}
