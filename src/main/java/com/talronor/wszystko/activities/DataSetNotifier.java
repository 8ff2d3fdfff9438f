/*
 * Runnable that makes the given HistoryFragment's adapter redraw its list, by calling
 * notifyDataSetChanged, when it runs.
 */
package com.talronor.wszystko.activities;

class DataSetNotifier implements Runnable {
    final HistoryFragment fragment;

    DataSetNotifier(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
