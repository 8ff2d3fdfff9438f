/*
 * Moves focus into the item's text field when any part of the surrounding row is tapped.
 */
package com.talronor.wszystko.activities.menu.item;

import android.view.View;

class EditFocusClickListener implements View.OnClickListener {

    final MenuEditItem editItem;

    EditFocusClickListener(MenuEditItem editItem) {
        this.editItem = editItem;
    }

    public void onClick(View v) {

        editItem.editText.requestFocus();
    }
}
