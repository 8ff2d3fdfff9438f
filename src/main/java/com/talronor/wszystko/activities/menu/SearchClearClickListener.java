/*
 * Clears the owning SearchMenuFragment's search input on click, and does nothing while that field
 * is still null.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener
{
    final SearchMenuFragment owner;

    SearchClearClickListener(SearchMenuFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        if ( owner.searchInput != null)
            owner.searchInput.setText( null );
    }
}
