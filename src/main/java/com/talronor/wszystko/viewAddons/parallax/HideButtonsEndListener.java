package com.talronor.wszystko.viewAddons.parallax;

import android.os.Build;

import com.a.c.a_2;

/**
 * Used by hideButtons. b leaves the three buttons transparent and marks the item deselected and
 * idle.
 */
class HideButtonsEndListener implements com.a.a.b {

    final ParallaxAdapter2 adapter;
    final ParallaxViewHolder holder;
    final ParallaxItem item;

    HideButtonsEndListener(ParallaxAdapter2 parallaxAdapter, ParallaxViewHolder holder,
                           ParallaxItem
            info) {
        this.adapter = parallaxAdapter;
        this.holder = holder;
        this.item = info;
    }

    @Override
    public void a(com.a.a.a animator) {

    }

    @Override
    public void b(com.a.a.a animator) {
        holder.leftButton.clearAnimation();
        holder.rightButton.clearAnimation();
        holder.reloadButton.clearAnimation();

        // Below API 11 a separate path is taken. From 11 on, setAlpha(0) keeps the buttons hidden
        // once the animation is released.
        if (Build.VERSION.SDK_INT < 11) {
            a_2.a(holder.leftButton, 0.0f);
            a_2.a(holder.rightButton, 0.0f);
            a_2.a(holder.reloadButton, 0.0f);
        } else {
            holder.leftButton.setAlpha(0.0f);
            holder.rightButton.setAlpha(0.0f);
            holder.reloadButton.setAlpha(0.0f);
        }
        item.setSelected(false);
        item.setExpanded(false);
    }

    @Override
    public void c(com.a.a.a animator) {

    }

    @Override
    public void d(com.a.a.a animator) {

    }

}
