package com.talronor.wszystko.activities;

/**
 * Attaches the fragment's adapter when the runnable runs. onBeaconsUpdated posts this when growing
 * past three.
 */
class AdapterSetterRunnable3 implements Runnable {

    final NeighborhoodFragment fragment;

    AdapterSetterRunnable3(NeighborhoodFragment fragment) {
        this.fragment = fragment;

    }

    public void run() {
        fragment.listView.setAdapter(fragment.adapter);
    }
}
