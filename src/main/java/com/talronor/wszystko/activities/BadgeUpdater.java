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
        // badgeView below goes GONE (8). Any other count shows both.
        if (this.count == 0) {
            this.activity.badgeText.setText("0");
            this.activity.badgeText.setVisibility(4);
        } else {
            this.activity.badgeText.setText(String.valueOf(this.count));
            this.activity.badgeText.setVisibility(0);
            if (this.count != this.previousCount) {
            }
        }
        if (this.count == 0) {
            this.activity.badgeView.setVisibility(8);
        } else {
            this.activity.badgeView.setVisibility(0);
        }
    }
}
