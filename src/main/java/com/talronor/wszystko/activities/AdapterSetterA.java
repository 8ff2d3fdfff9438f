package com.talronor.wszystko.activities;

/**
 * Reads fragment.adapter when run, so the current adapter gets attached.
 */
class AdapterSetterA implements Runnable {
    final HistoryFragment fragment;

    AdapterSetterA(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.listView.setAdapter(fragment.adapter);
    }
}
