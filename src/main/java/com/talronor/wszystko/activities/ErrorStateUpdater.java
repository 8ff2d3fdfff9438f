/*
 * Runnable that shows MainActivity's warning view for a connection state. When both warning views
 * are present, it marks the warning as visible, shows the view and hides the bar. Only the ERROR
 * state may then add the close button and bring the bar back. If either view is null, nothing
 * changes, warningVisible included.
 */
package com.talronor.wszystko.activities;

import android.view.View;

import com.talronor.wszystko.R;
import com.talronor.wszystko.ConnectionState;

class ErrorStateUpdater implements Runnable {
    final MainActivity activity;
    final View warningView;
    final View warningBar;
    final ConnectionState state;
    final View coveringView;

    ErrorStateUpdater(MainActivity mainActivity, View warningView, View warningBar, ConnectionState connectionState, View coveringView) {
        this.activity = mainActivity;
        this.warningView = warningView;
        this.warningBar = warningBar;
        this.state = connectionState;
        this.coveringView = coveringView;
    }

    public void run() {
        if (this.warningView != null && this.warningBar != null) {
            this.activity.warningVisible = true;
            this.warningView.setVisibility(View.VISIBLE);
            // Hiding the bar first means every state but ERROR leaves it GONE.
            this.warningBar.setVisibility(View.GONE);
            switch (this.state) {
                case ERROR:
                    // The close button is shown only when checkTabRequirements() returns true.
                    if (this.activity.checkTabRequirements()) {
                        this.activity.findViewById(R.id.warning_close_button).setVisibility(View.VISIBLE);
                    }
                    // The bar comes back only while coveringView is not VISIBLE, so the two
                    // never show together.
                    if (this.coveringView.getVisibility() != View.VISIBLE) {
                        this.warningBar.setVisibility(View.VISIBLE);
                    }
                    this.warningView.setVisibility(View.VISIBLE);
                    return;
                // Other states keep the warning view shown and the bar hidden.
                default:
                    return;
            }
        }
    }
}
