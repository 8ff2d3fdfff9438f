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
     * i is the year, i1 the zero-based month (0 is January), i2 the day. Calendar.set takes the
     * same order.
     */
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
        Calendar c = Calendar.getInstance();
        c.set(i, i1, i2);
        String dateString = MenuEditItem.dateFormat.format(c.getTime());
        editItem.editText.setText(dateString);
        // BirthDate has no text watcher, so the change is reported here.
        if (editItem.changeListener != null) {
            editItem.changeListener.onChanged(editItem);
        }
        editItem.clearError();
    }
}
