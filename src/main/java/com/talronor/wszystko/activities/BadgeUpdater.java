package com.talronor.wszystko.activities;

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
        // A zero count hides the text as INVISIBLE (4), which keeps its layout space, while
        // cartLayout below goes GONE (8). Any other count shows both.
        if (this.count == 0) {
            this.activity.cartNumber.setText("0");
            this.activity.cartNumber.setVisibility(4);
        } else {
            this.activity.cartNumber.setText(String.valueOf(this.count));
            this.activity.cartNumber.setVisibility(0);
            if (this.count != this.previousCount) {
            }
        }
        if (this.count == 0) {
            this.activity.cartLayout.setVisibility(8);
        } else {
            this.activity.cartLayout.setVisibility(0);
        }
    }
}
