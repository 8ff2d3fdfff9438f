/*
 * Adapter that feeds CartActivity's cart rows to a list view. getView inflates or reuses a row,
 * caches its child views in a CartItemViewHolder stored as the view's tag, and leaves all drawing
 * to activity.bindCartItem. The row count, the items and the ids are read from activity.cartItems
 * on every call, so the list shows whatever that list holds when the view next asks.
 */
package com.talronor.wszystko.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talronor.wszystko.R;
import com.talronor.wszystko.data.Product;

/**
 * List adapter over activity.cartItems. selectedPosition marks the one row whose selection
 * is kept when its view is recycled.
 */
class CartAdapter extends BaseAdapter {

    final CartActivity activity;
    /**
     * -1 means no row is selected, since it matches no list position.
     */
    int selectedPosition = -1;

    CartAdapter(CartActivity activity) {
        this.activity = activity;
    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Makes the list rebind its visible rows, so recycled views pick up the new selected flag
        // in getView.
        notifyDataSetChanged();
    }

    public Product getCartItem(int position) {
        // Each element of cartItems must be a Product; any other type fails the cast.
        return (Product) activity.cartItems.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when the list has no view to recycle.
            view = inflater.inflate(R.layout.cart_item, null);
            CartItemViewHolder holder = new CartItemViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.cart_item_title_TV);
            holder.parametersView = (TextView) view.findViewById(R.id.cart_item_parameters_TV);
            holder.quantityView = (TextView) view.findViewById(R.id.cart_item_quantity_TV);
            holder.unitPriceView = (TextView) view.findViewById(R.id.cart_item_unit_price_TV);
            holder.priceView = (TextView) view.findViewById(R.id.cart_item_price_TV);
            holder.productContainer = view.findViewById(R.id.cart_item_product_container);
            holder.priceContainer = view.findViewById(R.id.cart_item_price_container);
            holder.buttonsContainer = view.findViewById(R.id.cart_item_buttons);
            // Records the row this holder is bound to; a recycled view gets its new position in
            // the else branch.
            holder.position = position;
            holder.thumbContainer = view.findViewById(R.id.cart_item_thumb_RL);
            holder.thumbView = (ImageView) view.findViewById(R.id.cart_item_thumb_IV);
            holder.thumbProgress = (ProgressBar) view.findViewById(R.id.cart_item_thumb_PB);
            view.setTag(holder);
        } else {
            ((CartItemViewHolder) view.getTag()).position = position;
            // A recycled view may have shown another row, so selected is reset for every row
            // except the selected one, which gets it set.
            if (position != selectedPosition) {
                ((CartItemViewHolder) view.getTag()).selected = false;
            } else {
                ((CartItemViewHolder) view.getTag()).selected = true;
            }
        }

        // Both branches leave a CartItemViewHolder in the tag, so this cast holds for new and
        // reused rows.
        CartItemViewHolder holder = (CartItemViewHolder) view.getTag();
        Product cartItem = getCartItem(position);

        // false marks a plain adapter bind. CartItemActionListener passes true after toggling the
        // selection.
        activity.bindCartItem(holder, cartItem, false);

        return view;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report 0 rows.
        return activity.cartItems == null || activity.cartItems.isEmpty() ? 0 : activity.cartItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getCartItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the product's own id, not the list position. Two rows holding the same
        // product therefore report the same id.
        return getCartItem(position).getId();
    }
}
