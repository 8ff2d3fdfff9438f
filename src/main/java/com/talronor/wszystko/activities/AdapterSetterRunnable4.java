package com.talronor.wszystko.activities;

/**
 * Attaches the fragment's adapter when the runnable runs. onBeaconsUpdated posts this when
 * shrinking to three or fewer.
 */
class AdapterSetterRunnable4 implements Runnable {

    final NeighborhoodFragment fragment;

    AdapterSetterRunnable4(NeighborhoodFragment fragment) {
        this.fragment = fragment;

    }

    public void run() {
        fragment.listView.setAdapter(fragment.adapter);
    }
}
