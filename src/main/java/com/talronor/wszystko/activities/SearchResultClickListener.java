/*
 * Handles a tap on a suggestion. It hides the keyboard and then, if the tapped item is non-blank
 * and is not the search placeholder string, starts a GeocodeTask.
 */
package com.talronor.wszystko.activities;

import android.view.View;
import android.widget.AdapterView;

import com.talronor.wszystko.R;
import com.talronor.wszystko.net.task.GeocodeTask;

class SearchResultClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    SearchResultClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String value = (String) parent.getItemAtPosition(position);
        activity.clearFocusAndHideKeyboard();
        if (value != null && !value.trim().equals("") && !value.trim().equals(activity.getString(R.string.search))) {
            // The task is given the map search field's current text; the tapped value only decides
            // whether the task starts.
            new GeocodeTask(activity.getApplicationContext(), activity, activity.mapSearchView.getText().toString()).execute();
        }
    }
}
