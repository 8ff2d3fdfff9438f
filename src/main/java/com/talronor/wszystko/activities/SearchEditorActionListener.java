package com.talronor.wszystko.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talronor.wszystko.R;
import com.talronor.wszystko.net.task.GeocodeTask;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final MainActivity activity;

    SearchEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Accepts Done, IME_NULL or an Enter key. event is only read when actionId is neither Done
        // nor IME_NULL, and other actions such as Search or Go come without one.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            activity.clearFocusAndHideKeyboard();
            // Geocodes only non-blank text that differs from the localized search label. Either
            // way the action counts as handled.
            if (activity.mapSearchView.getText() != null && !activity.mapSearchView.getText().toString().trim().equals("") && !activity.mapSearchView.getText().toString().trim().equals(activity.getString(R.string.search))) {
                new GeocodeTask(activity.getApplicationContext(), activity, activity.mapSearchView.getText().toString()).execute();
                handled = true;
            } else handled = true;
        }
        return handled;
    }
}
