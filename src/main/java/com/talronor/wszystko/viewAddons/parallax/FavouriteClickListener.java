/*
 * Click handler for the favourite control that toggles an item's action buttons through the
 * adapter: a selected item gets hideButtons, any other item gets showButtons.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.view.View;

class FavouriteClickListener implements View.OnClickListener {
    final BaseParallaxAdapter adapter ;
    final ParallaxItem item ;
    final ParallaxViewHolder holder ;

    FavouriteClickListener(BaseParallaxAdapter parallaxAdapter, ParallaxItem item, ParallaxViewHolder holder) {
        this.adapter = parallaxAdapter;
        this.item = item ;
        this.holder = holder ;
    }

    @Override
    public void onClick(View view) {
        // Disabled items, and items whose expanded flag is set, ignore the click; both button end
        // listeners clear that flag when their animation finishes.
        if (item.isEnabled() && !item.isExpanded()) {
            if (item.isSelected()) {
                adapter.hideButtons(item, holder);
            } else {
                adapter.showButtons(item, holder);
            }
        }
    }
}
