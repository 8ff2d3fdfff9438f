package com.talronor.wszystko.activities;

import android.view.View;
import android.widget.BaseAdapter;

import com.talronor.wszystko.data.Product;

class CartItemRemover implements View.OnClickListener {
    final CartActivity activity;
    final Product product;

    CartItemRemover(CartActivity cartActivity, Product product) {
        this.activity = cartActivity;
        this.product = product;
    }

    public void onClick(View view) {
        this.activity.cartManager.removeFromCart(this.product);
        this.activity.products.remove(this.product);
        ((CartAdapter) this.activity.productList.getAdapter()).setSelectedPosition(-1);
        // Removing the last product closes the cart instead of refreshing an empty list and total.
        if (this.activity.products.isEmpty()) {
            this.activity.finish();
            return;
        }
        ((BaseAdapter) this.activity.productList.getAdapter()).notifyDataSetChanged();
        this.activity.totalText.setText(this.activity.getTotalPriceText());
    }
}
