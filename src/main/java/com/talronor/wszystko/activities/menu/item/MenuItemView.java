/*
 * Builds a menu row with an optional icon and a label between two dividers, inflated from a layout
 * into this LinearLayout. The short constructor sets only the icon and text and leaves dividers
 * and clicks as the layout defines them. The long constructor also decides each divider's
 * visibility and attaches the click listener to the inner container. Later calls can center the
 * label, change the padding, icon or title, and toggle a disabled look.
 */
package com.talronor.wszystko.activities.menu.item;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronor.wszystko.R;
import com.talronor.wszystko.viewAddons.ViewHelper;

public class MenuItemView extends LinearLayout {

    private ViewGroup container;
    private View topDivider;
    private ImageView icon;
    private TextView label;
    private View bottomDivider;
    private boolean disabled = false;

    /**
     * A null resource hides the icon entirely rather than leaving an empty slot.
     */
    public MenuItemView(Context context, Integer resource, String text) {
        super(context);
        initViews(context);
        if (resource != null) {
            icon.setImageResource(resource);
        } else {
            icon.setVisibility(View.GONE);
        }
        label.setText(text);
    }

    public MenuItemView(Context context, Integer resource, 
            int textResource, OnClickListener listener,
            boolean hasTopSeparator, boolean hasBottomSeparator) {
        super(context);
        initViews(context);
        if (hasTopSeparator) {
            topDivider.setVisibility(VISIBLE);
        } else {
            topDivider.setVisibility(GONE);
        }
        if (resource != null) {
            icon.setImageResource(resource);
        } else {
            icon.setVisibility(View.GONE);
        }
        label.setText(textResource);
        // The listener goes on the inner container, which setIsDisabled also disables, so
        // disabling stops these clicks.
        container.setOnClickListener(listener);
        if (hasBottomSeparator) {
        	bottomDivider.setVisibility(VISIBLE);
        } else {
        	bottomDivider.setVisibility(GONE);
        }
    }

    /**
     * Children are looked up inside the container, so the layout must nest the dividers, icon and
     * label under menu_item_container.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_item, this);
        container = (ViewGroup) findViewById(R.id.menu_item_container);
        topDivider = container.findViewById(R.id.menu_item_top_divider);
        icon = (ImageView) container.findViewById(R.id.menu_item_icon);
        label = (TextView) container.findViewById(R.id.menu_item_label);
        bottomDivider = container.findViewById(R.id.menu_item_bottom_divider);
    }

    public void setCentered() {
        label.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Padding goes on the inner container, not on this view.
     */
    public void applyPadding(int left, int top, int right, int bottom) {
        ViewHelper.setPadding(container, left, top, right, bottom);
    }

	/**
	 * Does not change visibility, so an icon hidden by a null resource in the constructor stays
	 * hidden.
	 */
	public void setIcon(int resource) {
			icon.setImageResource(resource);
	}

    /**
     * Disabling greys the dividers, icon and label and makes the container neither clickable nor
     * enabled. Enabling restores the divider colors and tints the icon and label with the enabled
     * color, so after any call the icon keeps a color filter.
     */
    public void setIsDisabled(boolean disabled) {
        this.disabled = disabled;
        if (disabled) {
            container.setClickable(false);
            container.setEnabled(false);
            topDivider.setBackgroundColor(getResources().getColor(R.color.menu_disabled_item));
            icon.setColorFilter(getResources().getColor(R.color.menu_disabled_item));
            label.setTextColor(getResources().getColor(R.color.menu_disabled_item));
            bottomDivider.setBackgroundColor(getResources().getColor(R.color.menu_disabled_item));
        } else {
            container.setClickable(true);
            container.setEnabled(true);
            topDivider.setBackgroundColor(getResources().getColor(R.color.menu_divider));
            icon.setColorFilter(getResources().getColor(R.color.menu_enabled_item));
            label.setTextColor(getResources().getColor(R.color.menu_enabled_item));
            bottomDivider.setBackgroundColor(getResources().getColor(R.color.menu_divider));            
        }
    }
    
    public void setTitle(int stringRes) {
    	label.setText(stringRes);
    }
    
    public void setTitle(String title) {
    	label.setText(title);
    }
}
