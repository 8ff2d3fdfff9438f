package com.talronor.wszystko.activities;

/**
 * Notifies whichever adapter the fragment holds when the runnable runs. filterItems posts this
 * after every filter.
 */
class NotifyDataChangedRunnable1 implements Runnable {

    final NeighborhoodFragment fragment;

    NotifyDataChangedRunnable1(NeighborhoodFragment fragment) {
        this.fragment = fragment;

    }

    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
