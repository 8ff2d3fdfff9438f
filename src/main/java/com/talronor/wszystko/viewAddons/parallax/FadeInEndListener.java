/*
 * Animator listener built with the adapter and the row's view holder. Only the holder is read, and
 * the start, cancel and repeat callbacks are left empty.
 */
package com.talronor.wszystko.viewAddons.parallax;

/**
 * Attached to the header fade-in in getView. Only onAnimationEnd acts, clearing any animation left on
 * headerLayout.
 */
class FadeInEndListener implements com.nineoldandroids.animation.Animator.AnimatorListener {

    final BaseParallaxAdapter adapter;
    final ParallaxViewHolder holder;

    FadeInEndListener(BaseParallaxAdapter adapter, ParallaxViewHolder holder) {
        this.adapter = adapter ;
        this.holder = holder ;
    }
    @Override
    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
        // Clearing here drops any view animation still attached once the fade has run, so later
        // animations on the header start from a clean view.
        holder.headerLayout.clearAnimation();
    }

    @Override
    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

    }

    @Override
    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

    }

}
