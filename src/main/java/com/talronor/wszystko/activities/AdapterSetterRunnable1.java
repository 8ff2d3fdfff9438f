package com.talronor.wszystko.activities;

/**
 * Attaches the fragment's adapter when the runnable runs, so a later swap attaches the newer
 * adapter. filterItems posts this when growing past three.
 */
class AdapterSetterRunnable1 implements Runnable {

    final NeighborhoodFragment fragment;

    AdapterSetterRunnable1(NeighborhoodFragment fragment) {
        this.fragment = fragment;

    }

    public void run() {
        fragment.listView.setAdapter(fragment.adapter);
    }
}
