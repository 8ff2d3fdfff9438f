package com.talronor.wszystko.activities;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Switches a cart row between its progress view and its thumbnail. The two-argument a hides the
 * thumbnail, and the three-argument a shows it with the bitmap.
 */
class ProductImageListener extends com.b.a.b.f.c {
    final CartActivity activity;
    final CartItemViewHolder holder;

    ProductImageListener(CartActivity activity, CartItemViewHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public void a(String imageUri, View view) {
        holder.thumbView.setVisibility(View.INVISIBLE);
        holder.thumbProgress.setVisibility(View.VISIBLE);
        super.a(imageUri, view);
    }

    @Override
    public void a(String imageUri, View view, Bitmap bitmap) {
        holder.thumbProgress.setVisibility(View.INVISIBLE);
        holder.thumbView.setImageBitmap(bitmap);
        holder.thumbView.setVisibility(View.VISIBLE);
        super.a(imageUri, view, bitmap);
    }
}
