/*
 * Row click handler that collapses a selected item's buttons and then reports the item's position
 * to the adapter's itemClickListener, if one is set.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.view.View;

class ItemTouchListener implements View.OnClickListener{

    final BaseParallaxAdapter adapter ;
    final ParallaxItem item ;
    final ParallaxViewHolder holder ;

    ItemTouchListener(BaseParallaxAdapter parallaxAdapter, ParallaxItem info, ParallaxViewHolder
            holder) {
        this.adapter = parallaxAdapter;
        this.item = info ;
        this.holder = holder ;
    }

    @Override
    public void onClick(View view) {
        // Hiding is skipped while expanded is set; the click is still forwarded either way.
        if (!item.isExpanded() && item.isSelected()) {
            adapter.hideButtons(item, holder);
        }
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(item.getPosition());
        }
    }
}
