/*
 * Mutable holder pairing an AlertDialog with a position and a message through plain accessors. A
 * new instance has a null dialog and message and position 0.
 */
package com.talronor.wszystko.beaconmodel;

import android.app.AlertDialog;

public class DialogState {
    private int position;
    private String message;
    private AlertDialog dialog;

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getPosition() {
        return position;
    }
}
