package com.talronor.wszystko.activities;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

/**
 * onAnimationStart makes the overlay visible. onAnimationEnd clears the animated view's animation and the
 * animating flag. The other callbacks do nothing.
 */
class ShowAnimatorListener implements AnimatorListener {

    final MapFragment mapFragment;

    ShowAnimatorListener(MapFragment mapFragment) {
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
        mapFragment.animating = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        mapFragment.overlayView.setVisibility(View.VISIBLE);
    }
}
