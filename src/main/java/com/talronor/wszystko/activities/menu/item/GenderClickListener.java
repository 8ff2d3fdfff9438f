/*
 * Handles a choice in the gender list dialog. It writes the chosen entry into the item's text,
 * notifies the change listener if one is set, and clears any error.
 */
package com.talronor.wszystko.activities.menu.item;

import android.content.DialogInterface;

import com.talronor.wszystko.R;

class GenderClickListener implements DialogInterface.OnClickListener {

    final MenuEditItem editItem;

    GenderClickListener(MenuEditItem editItem) {
        this.editItem = editItem;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        // The which index refers to R.array.genders, the same array the dialog was built from, so
        // both must stay the same resource.
        String[] genders = editItem.getResources().getStringArray(R.array.genders);
        editItem.editText.setText(genders[which]);
        if (editItem.changeListener != null) {
            editItem.changeListener.onChanged(editItem);
        }
        editItem.clearError();
    }
}
