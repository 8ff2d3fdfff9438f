/*
 * Subclasses give only the count and each item's text. getItem turns them into views by inflating
 * the item layout or reusing a given view, then setting that text.
 */
package com.talronor.wszystko.viewAddons.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are a layout (setItemResource) with the item's text put into one of
 * its TextViews (setItemTextResource; 0 means the layout's root is that TextView).
 */
public abstract class AbstractWheelTextAdapter {

    protected final Context context;
    /**
     * Must be set before the first item is built, because inflating resource 0 fails.
     */
    private int itemResourceId;
    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /**
     * Returns the item view for index, reusing convertView when given, or null outside the items.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            // Inflated without attaching; the wheel passes a null parent.
            convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        // The chosen view must be a TextView, or the cast throws.
        TextView textView = (TextView) (itemTextResourceId == 0 ? convertView : convertView.findViewById(itemTextResourceId));
        // A reused view keeps everything from its previous item except this text.
        textView.setText(getItemText(index));
        return convertView;
    }
}
