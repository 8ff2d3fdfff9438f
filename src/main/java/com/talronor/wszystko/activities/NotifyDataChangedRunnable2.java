package com.talronor.wszystko.activities;

/**
 * Notifies whichever adapter the fragment holds when the runnable runs. refreshView posts this to
 * the UI thread.
 */
class NotifyDataChangedRunnable2 implements Runnable {

    final NeighborhoodFragment fragment;

    NotifyDataChangedRunnable2(NeighborhoodFragment fragment) {
        this.fragment = fragment;

    }

    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
