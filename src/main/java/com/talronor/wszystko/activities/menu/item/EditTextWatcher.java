/*
 * Keeps the clear icon's visibility in step with the field's content and reports each completed
 * edit to the item's change listener.
 */
package com.talronor.wszystko.activities.menu.item;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class EditTextWatcher implements TextWatcher {

    final MenuEditItem editItem;
    final View clearIcon;

    EditTextWatcher(MenuEditItem editItem, View clearIcon) {
        this.editItem = editItem;
        this.clearIcon = clearIcon;
    }

    @Override
    public void beforeTextChanged(CharSequence string, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence string, int start, int before, int count) {
        // Whitespace-only text counts as empty, so a field holding only spaces shows no clear
        // icon.
        if (string == null || string.toString().trim().equals("")) {
            clearIcon.setVisibility(View.INVISIBLE);
        } else {
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs for programmatic setText calls too, such as the clear icon's reset, not only for
        // typing.
        if (editItem.changeListener != null) {
            editItem.changeListener.onChanged(editItem);
        }
    }
}
