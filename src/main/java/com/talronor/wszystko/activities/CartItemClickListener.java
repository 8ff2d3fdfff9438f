/*
 * Click handler for a cart row that starts a MessageRequest for the row's product. The request
 * gets the application context, the activity and the product id.
 */
package com.talronor.wszystko.activities;

import android.view.View;

import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.net.task.MessageRequest;

class CartItemClickListener implements View.OnClickListener {

    final CartActivity activity;
    final Product cartItem;

    CartItemClickListener(CartActivity activity, Product cartItem) {
        this.activity = activity;
        this.cartItem = cartItem;
    }

    @Override
    public void onClick(View v) {
        // Each click starts a new request, so repeated taps send repeated requests.
        new MessageRequest(activity.getApplicationContext(), activity, cartItem.getId()).start();
    }
}
