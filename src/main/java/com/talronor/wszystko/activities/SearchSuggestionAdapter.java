package com.talronor.wszystko.activities;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

class SearchSuggestionAdapter extends ArrayAdapter implements Filterable {
    /**
     * SuggestionFilter replaces this list on each filtering pass. getCount and getItem read
     * whichever list was assigned last. It starts empty.
     */
    ArrayList<String> suggestions = new ArrayList<String>();
    final MainActivity activity;

    public SearchSuggestionAdapter(MainActivity mainActivity, Context context, int resource) {
        super(context, resource);
        this.activity = mainActivity;
    }

    public String getSuggestion(int i) {
        // An out-of-range position yields an empty string instead of throwing.
        return i < this.suggestions.size() ? this.suggestions.get(i) : "";
    }

    public int getCount() {
        return this.suggestions.size();
    }

    public Filter getFilter() {
        return new SuggestionFilter(this);
    }

    public Object getItem(int position) {
        return getSuggestion(position);
    }
}
