/*
 * Runnable that attaches NeighborhoodFragment's adapter to its list view; listView must be
 * non-null when it runs, or the call throws NullPointerException.
 */
package com.talronor.wszystko.activities;

/**
 * Attaches the fragment's adapter when the runnable runs, so a later swap attaches the newer
 * adapter. filterItems and onBeaconsUpdated post this when the list grows past three items or
 * shrinks to three or fewer.
 */
class NeighborhoodAdapterSetter implements Runnable {

    final NeighborhoodFragment fragment;

    NeighborhoodAdapterSetter(NeighborhoodFragment fragment) {
        this.fragment = fragment;

    }

    public void run() {
        fragment.listView.setAdapter(fragment.adapter);
    }
}
