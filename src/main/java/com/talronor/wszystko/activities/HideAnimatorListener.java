package com.talronor.wszystko.activities;

import android.view.View;

import com.a.a.a;
import com.a.a.b;

class HideAnimatorListener implements b {
    final MapFragment mapFragment;

    HideAnimatorListener(MapFragment mapFragment) {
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
        // Resetting alpha to 1 after hiding means the overlay is opaque when next made visible,
        // whatever alpha the animation left.
        mapFragment.overlayView.setVisibility(View.GONE);
        mapFragment.overlayView.clearAnimation();
        mapFragment.overlayView.setAlpha(1);
        mapFragment.animating = false;
    }

    @Override
    public void a(a animator) {
    }
}
