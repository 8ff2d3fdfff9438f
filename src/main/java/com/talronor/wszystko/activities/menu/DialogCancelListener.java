/*
 * Cancel button of the forgot-password dialog. Its click handler does nothing, and the AlertDialog
 * closes itself after the click.
 */
package com.talronor.wszystko.activities.menu;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

    final LoginAndRegisterFragment fragment;

    DialogCancelListener(LoginAndRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
