/*
 * Finishing step of the show animation started by the adapter's showButtons. Unlike
 * HideButtonsEndListener it leaves the buttons' alpha where the animation ended, and its start,
 * cancel and repeat callbacks do nothing.
 */
package com.talronor.wszystko.viewAddons.parallax;

/**
 * Used by showButtons. onAnimationEnd marks the item selected and clears expanded, which lets
 * FavouriteClickListener act again.
 */
class ShowButtonsEndListener implements com.nineoldandroids.animation.Animator.AnimatorListener {

    final BaseParallaxAdapter adapter ;
    final ParallaxViewHolder holder ;
    final ParallaxItem item ;

    ShowButtonsEndListener(BaseParallaxAdapter parallaxAdapter, ParallaxViewHolder holder, ParallaxItem
            info) {
        this.adapter = parallaxAdapter ;
        this.holder = holder ;
        this.item = info ;
    }
    @Override
    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
        holder.leftButton.clearAnimation();
        holder.rightButton.clearAnimation();
        holder.reloadButton.clearAnimation();

        // Once selected, the next favourite click hides the buttons, and a row click through
        // ItemTouchListener hides them before reporting the position.
        item.setSelected(true);
        item.setExpanded(false);
    }

    @Override
    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

    }

    @Override
    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

    }

}
