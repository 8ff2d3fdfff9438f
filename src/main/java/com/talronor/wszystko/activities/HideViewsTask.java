package com.talronor.wszystko.activities;

import android.view.View;

class HideViewsTask implements Runnable {
    final MainActivity activity;
    final View primaryView;
    final View secondaryView;

    HideViewsTask(MainActivity mainActivity, View primaryView, View secondaryView) {
        this.activity = mainActivity;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
    }

    public void run() {
        if (this.primaryView != null) {
            // secondaryView is hidden only when checkTabRequirements() returns true. A null
            // primaryView makes this task do nothing at all.
            if (this.activity.checkTabRequirements()) {
                this.primaryView.setVisibility(View.GONE);
                this.secondaryView.setVisibility(View.GONE);
                return;
            }
            this.primaryView.setVisibility(View.GONE);
        }
    }
}
