/*
 * Empties the given text field when the clear icon is tapped; the text watcher on that field then
 * hides the icon and notifies the change listener.
 */
package com.talronor.wszystko.activities.menu.item;

import android.view.View;
import android.widget.EditText;

class ClearClickListener implements View.OnClickListener {

    final EditText editText;
    final MenuEditItem editItem;

    ClearClickListener(MenuEditItem editItem, EditText editText) {
        this.editText = editText;
        this.editItem = editItem;
    }

    @Override
    public void onClick(View view) {
        if (editText != null) {
            editText.setText(null);

        }
    }
}
