package com.talronor.wszystko.activities;

import android.widget.Filter;

class SuggestionFilter extends Filter {
    final SearchSuggestionAdapter adapter;

    SuggestionFilter(SearchSuggestionAdapter searchSuggestionAdapter) {
        this.adapter = searchSuggestionAdapter;
    }

    /**
     * A null constraint returns empty results (count 0) and leaves the previous suggestions in
     * place.
     */
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        if (constraint != null) {
            this.adapter.suggestions = this.adapter.activity.fetchPlacePredictions(constraint.toString());
            filterResults.values = this.adapter.suggestions;
            filterResults.count = this.adapter.suggestions.size();
        }
        return filterResults;
    }

    protected void publishResults(CharSequence constraint, FilterResults filterResults) {
        // With no results the adapter is invalidated. Otherwise it is only told its data changed,
        // so the list redraws.
        if (filterResults == null || filterResults.count <= 0) {
            this.adapter.notifyDataSetInvalidated();
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }
}
