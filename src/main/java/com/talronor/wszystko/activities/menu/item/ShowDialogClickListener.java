/*
 * When the row is tapped, opens the item's dialog anchored to the bottom of the screen. It then
 * focuses the item's field and hides the soft keyboard, so the dialog rather than typing fills the
 * value.
 */
package com.talronor.wszystko.activities.menu.item;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

class ShowDialogClickListener implements View.OnClickListener {

    final MenuEditItem editItem;
    final Dialog dialog;

    ShowDialogClickListener(MenuEditItem editItem, Dialog dialog) {
        this.editItem = editItem;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Gravity is set on the window attributes before show, so the dialog sits at the bottom
        // from its first display.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        dialog.show();
        editItem.editText.requestFocus ();
        // The keyboard is hidden by the field's window token after focus is requested, because
        // focusing an input field can bring the keyboard up.
        InputMethodManager imm = (InputMethodManager) editItem.host.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editItem.editText.getWindowToken(), 0);
    }
}
