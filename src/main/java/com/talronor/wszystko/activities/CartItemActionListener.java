/*
 * Click handler for a cart row's action area. It captures the row's holder and product when it is
 * created, and on each click it toggles that row's selection in the activity and redraws the row.
 */
package com.talronor.wszystko.activities;

import android.view.View;

import com.talronor.wszystko.data.Product;

class CartItemActionListener implements View.OnClickListener {
    final CartActivity activity;
    final CartItemViewHolder viewHolder;
    final Product cartItem;

    CartItemActionListener(CartActivity activity, CartItemViewHolder viewHolder, Product cartItem) {
        this.activity = activity;
        this.viewHolder = viewHolder;
        this.cartItem = cartItem;
    }

    @Override
    public void onClick(View v) {
        // Toggles the row's selection first, then binds with true; CartAdapter always passes false.
        activity.toggleSelected(viewHolder);
        activity.bindCartItem(viewHolder, cartItem, true);
    }
}
