/*
 * Editor action listener that treats Done, Search and Next alike: each one clears focus and hides
 * the keyboard through MainActivity.
 */
package com.talronor.wszystko.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class KeyboardDoneListener implements TextView.OnEditorActionListener {
    final MainActivity activity;

    KeyboardDoneListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT) {
            activity.clearFocusAndHideKeyboard();
            handled = true;
        }
        // Returning false for any other action leaves it to the editor's default handling.
        return handled;
    }
}
