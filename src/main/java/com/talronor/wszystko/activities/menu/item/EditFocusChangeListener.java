/*
 * Shows the clear icon when a text field gains focus with non-empty content. On losing focus it
 * validates the item and hides the icon.
 */
package com.talronor.wszystko.activities.menu.item;

import android.view.View;
import android.widget.EditText;

class EditFocusChangeListener implements View.OnFocusChangeListener {

    final MenuEditItem editItem;
    final EditText editText;

    EditFocusChangeListener(MenuEditItem editItem, EditText editText) {
        this.editItem = editItem;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (editText.getText().toString().length() > 0) {
                editItem.clearIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Validation runs on blur, so errors appear once the user leaves the field rather than
            // on each keystroke.
            editItem.validate();
            editItem.clearIcon.setVisibility(View.INVISIBLE);
        }
    }
}
