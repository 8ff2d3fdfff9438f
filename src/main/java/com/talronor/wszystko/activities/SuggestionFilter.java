package com.talronor.wszystko.activities;

import android.widget.Filter;

import java.util.ArrayList;

class SuggestionFilter extends Filter {
    final SearchSuggestionAdapter adapter;

    SuggestionFilter(SearchSuggestionAdapter searchSuggestionAdapter) {
        this.adapter = searchSuggestionAdapter;
    }

    /**
     * Runs on a worker thread. A null constraint returns empty results (count 0) and leaves the
     * previous suggestions in place.
     */
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        if (constraint != null) {
            ArrayList suggestions = this.adapter.activity.fetchPlacePredictions(constraint.toString());
            filterResults.values = suggestions;
            filterResults.count = suggestions.size();
        }
        return filterResults;
    }

    protected void publishResults(CharSequence constraint, FilterResults filterResults) {
        // The list is replaced here, on the UI thread that reads it.
        if (filterResults != null && filterResults.values != null) {
            this.adapter.suggestions = (ArrayList<String>) filterResults.values;
        }
        // With no results the adapter is invalidated. Otherwise it is only told its data changed,
        // so the list redraws.
        if (filterResults == null || filterResults.count <= 0) {
            this.adapter.notifyDataSetInvalidated();
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }
}
