package com.talronor.wszystko.activities;

import android.view.View;

import com.a.a.a;
import com.a.a.b;

/**
 * Callback a makes the overlay visible. Callback b clears the animated view's animation and the
 * animating flag. The other callbacks do nothing.
 */
class ShowAnimatorListener implements b {

    final MapFragment mapFragment;

    ShowAnimatorListener(MapFragment mapFragment) {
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
        mapFragment.overlayView.setVisibility(View.VISIBLE);
    }
}
