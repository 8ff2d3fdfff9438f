package com.talronor.wszystko.activities;

/**
 * Attaches the fragment's adapter when the runnable runs. filterItems posts this when shrinking to
 * three or fewer.
 */
class AdapterSetterRunnable2 implements Runnable {

    final NeighborhoodFragment fragment;

    AdapterSetterRunnable2(NeighborhoodFragment fragment) {
        this.fragment = fragment;

    }

    public void run() {
        fragment.listView.setAdapter(fragment.adapter);
    }
}
