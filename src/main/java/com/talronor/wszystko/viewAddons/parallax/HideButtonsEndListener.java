/*
 * Finishing step of the hide animation started by the adapter's hideButtons. It reads the button
 * views from the holder and writes the selection flags on the item, so the next
 * FavouriteClickListener click calls showButtons instead. Start, cancel and repeat callbacks do
 * nothing.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.os.Build;

import com.nineoldandroids.view.ViewHelper;

/**
 * Used by hideButtons. onAnimationEnd leaves the three buttons transparent and marks the item deselected and
 * idle.
 */
class HideButtonsEndListener implements com.nineoldandroids.animation.Animator.AnimatorListener {

    final BaseParallaxAdapter adapter;
    final ParallaxViewHolder holder;
    final ParallaxItem item;

    HideButtonsEndListener(BaseParallaxAdapter parallaxAdapter, ParallaxViewHolder holder,
                           ParallaxItem
            info) {
        this.adapter = parallaxAdapter;
        this.holder = holder;
        this.item = info;
    }

    @Override
    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
        holder.leftButton.clearAnimation();
        holder.rightButton.clearAnimation();
        holder.reloadButton.clearAnimation();

        // View.setAlpha exists only from API level 11, so older devices go through the
        // nineoldandroids ViewHelper instead; both branches set the same 0.0 alpha on all three
        // buttons.
        if (Build.VERSION.SDK_INT < 11) {
            ViewHelper.setAlpha(holder.leftButton, 0.0f);
            ViewHelper.setAlpha(holder.rightButton, 0.0f);
            ViewHelper.setAlpha(holder.reloadButton, 0.0f);
        } else {
            holder.leftButton.setAlpha(0.0f);
            holder.rightButton.setAlpha(0.0f);
            holder.reloadButton.setAlpha(0.0f);
        }
        // With selected false, a later row click in ItemTouchListener no longer calls hideButtons.
        item.setSelected(false);
        item.setExpanded(false);
    }

    @Override
    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

    }

    @Override
    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

    }

}
