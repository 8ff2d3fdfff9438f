/*
 * Opens CartActivity for a result with request code 3 only when MainActivity's cart count text
 * holds a nonzero number. Null, empty or "0" text does nothing.
 */
package com.talronor.wszystko.activities;

import android.content.Intent;
import android.view.View;

class CartButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    CartButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Text such as "2" parses to 2 and opens the cart. Non-numeric text makes Integer.valueOf
        // throw NumberFormatException.
        int value = activity.cartNumber.getText() == null || activity.cartNumber.getText().toString().equals("") || activity.cartNumber.getText().toString().equals("0") ? 0 : Integer.valueOf(activity.cartNumber.getText().toString());
        if (value != 0) {
            Intent intent = new Intent(activity, CartActivity.class);
            activity.startActivityForResult(intent, 3);
        }
    }
}
