/*
 * Handles a click that drops one product from the cart screen. It removes the product from the
 * basket, clears the stored order id, takes it out of the shown list and resets the adapter's
 * selection. The screen then either closes or redraws with a new total.
 */
package com.talronor.wszystko.activities;

import android.preference.PreferenceManager;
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
        this.activity.cart.removeFromBasket(this.product);
        // The stored order no longer matches the basket, so checkout confirms it again.
        PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext()).edit().remove("createdId").apply();
        this.activity.cartItems.remove(this.product);
        ((CartAdapter) this.activity.productsList.getAdapter()).setSelectedPosition(-1);
        // An empty cart closes the screen and returns before the list redraw and the total update.
        if (this.activity.cartItems.isEmpty()) {
            this.activity.finish();
            return;
        }
        ((BaseAdapter) this.activity.productsList.getAdapter()).notifyDataSetChanged();
        this.activity.valueToPayView.setText(this.activity.calculateTotal());
    }
}
