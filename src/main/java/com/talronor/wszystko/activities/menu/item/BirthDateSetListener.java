/*
 * Takes the date chosen in a birth-date picker and writes it into the item's text field in the
 * item's shared date format. It then notifies the item's change listener, if one is set, and
 * clears any error shown on the item.
 */
package com.talronor.wszystko.activities.menu.item;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {

    final MenuEditItem editItem;

    BirthDateSetListener(MenuEditItem editItem) {
        this.editItem = editItem;
    }

    /**
     * month is zero-based (0 is January). Calendar.set takes the same order.
     */
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        // Formatting with the same static format that validate parses lets the BirthDate check
        // read the written text back.
        String dateString = MenuEditItem.dateFormat.format(c.getTime());
        editItem.editText.setText(dateString);
        if (editItem.changeListener != null) {
            editItem.changeListener.onChanged(editItem);
        }
        editItem.clearError();
    }
}
