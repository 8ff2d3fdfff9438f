/*
 * Animator callback for the map fragment's animated view. When an animation ends, it drops that
 * view's animation and lowers the shared animating flag, leaving the overlay's visibility and
 * alpha as they are.
 */
package com.talronor.wszystko.activities;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

/**
 * Same as ShowAnimatorListener's onAnimationEnd, but it never touches the overlay. The other callbacks
 * do nothing.
 */
class ClearAnimatorListener implements AnimatorListener {
    final MapFragment mapFragment;

    ClearAnimatorListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        mapFragment.animatedView.clearAnimation();
        // The fragment shares the animating flag with HideAnimatorListener and
        // ShowAnimatorListener. Each of them clears it only in onAnimationEnd.
        mapFragment.animating = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
