package com.talronor.wszystko.activities;

/**
 * Reads fragment.adapter when run, so the current adapter gets attached.
 */
class AdapterSetterB implements Runnable {
    final HistoryFragment fragment;

    AdapterSetterB(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.listView.setAdapter(fragment.adapter);
    }
}
