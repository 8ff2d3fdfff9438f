/*
 * Animator callback that finishes hiding the map fragment's overlay. The overlay stays visible
 * while the animation runs, and only at the end is it removed from layout and the animating flag
 * cleared.
 */
package com.talronor.wszystko.activities;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

class HideAnimatorListener implements AnimatorListener {
    final MapFragment mapFragment;

    HideAnimatorListener(MapFragment mapFragment) {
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
        // GONE also frees the overlay's layout space, not just its pixels.
        mapFragment.overlayView.setVisibility(View.GONE);
        mapFragment.overlayView.clearAnimation();
        // Alpha is reset to fully opaque after hiding, so the next time the overlay is shown it
        // does not appear faded.
        mapFragment.overlayView.setAlpha(1);
        mapFragment.animating = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
