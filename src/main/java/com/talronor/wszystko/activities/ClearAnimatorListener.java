package com.talronor.wszystko.activities;

import com.a.a.a;
import com.a.a.b;

/**
 * Same as ShowAnimatorListener's callback b, but it never touches the overlay. The other callbacks
 * do nothing.
 */
class ClearAnimatorListener implements b {
    final MapFragment mapFragment;

    ClearAnimatorListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void d(a animator) {
    }

    @Override
    public void c(a animator) {
    }

    @Override
    public void b(a animator) {
        mapFragment.animatedView.clearAnimation();
        mapFragment.animating = false;
    }

    @Override
    public void a(a animator) {
    }
}
