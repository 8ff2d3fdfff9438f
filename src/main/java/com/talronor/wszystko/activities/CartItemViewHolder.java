package com.talronor.wszystko.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Cached row views. position is -1 until CartAdapter binds the holder. selected is cleared on
 * reuse for rows other than the selected one.
 */
class CartItemViewHolder {
    TextView titleView;
    TextView parametersView;
    TextView quantityView;
    TextView unitPriceView;
    TextView priceView;

    View productContainer;
    View priceContainer;
    View buttonsContainer;

    View thumbContainer;
    ImageView thumbView;
    ProgressBar thumbProgress;
    boolean selected = false;

    int position = -1;
}
