/*
 * Dialog button handler that empties the stored basket through the application's database adapter
 * and then closes the cart activity.
 */
package com.talronor.wszystko.activities;

import android.content.DialogInterface;

import com.talronor.wszystko.MyApplication;

class CartExitListener implements DialogInterface.OnClickListener {

    final CartActivity activity;

    CartExitListener(CartActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        ((MyApplication) activity.getApplicationContext()).getDatabaseAdapter().clearBasket();
        // Runs only after clearBasket returns. If clearing throws, the activity stays open.
        activity.finish();
    }
};
