/*
 * Sets HistoryFragment's adapter on its list view; listView must be non-null by the time this
 * runs.
 */
package com.talronor.wszystko.activities;

/**
 * Reads fragment.adapter when run, so the current adapter gets attached.
 */
class HistoryAdapterSetter implements Runnable {
    final HistoryFragment fragment;

    HistoryAdapterSetter(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.listView.setAdapter(fragment.adapter);
    }
}
