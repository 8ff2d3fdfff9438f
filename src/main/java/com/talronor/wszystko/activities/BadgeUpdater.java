package com.talronor.wszystko.activities;

import android.view.View;

class BadgeUpdater implements Runnable {
    final MainActivity activity;
    final int count;
    final int previousCount;

    BadgeUpdater(MainActivity mainActivity, int count, int previousCount) {
        this.activity = mainActivity;
        this.count = count;
        this.previousCount = previousCount;
    }

    public void run() {
        // A zero count hides the text as INVISIBLE, which keeps its layout space, while
        // cartLayout below goes GONE. Any other count shows both.
        if (this.count == 0) {
            this.activity.cartNumber.setText("0");
            this.activity.cartNumber.setVisibility(View.INVISIBLE);
        } else {
            this.activity.cartNumber.setText(String.valueOf(this.count));
            this.activity.cartNumber.setVisibility(View.VISIBLE);
            if (this.count != this.previousCount) {
            }
        }
        if (this.count == 0) {
            this.activity.cartLayout.setVisibility(View.GONE);
        } else {
            this.activity.cartLayout.setVisibility(View.VISIBLE);
        }
    }
}
