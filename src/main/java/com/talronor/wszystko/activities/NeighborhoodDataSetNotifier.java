/*
 * Runnable that tells the fragment's current adapter its data changed; fragment.adapter must be
 * non-null when it runs, or the call throws NullPointerException.
 */
package com.talronor.wszystko.activities;

/**
 * Notifies whichever adapter the fragment holds when the runnable runs. filterItems posts this
 * after every filter, and refreshView posts it to the UI thread.
 */
class NeighborhoodDataSetNotifier implements Runnable {

    final NeighborhoodFragment fragment;

    NeighborhoodDataSetNotifier(NeighborhoodFragment fragment) {
        this.fragment = fragment;

    }

    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
