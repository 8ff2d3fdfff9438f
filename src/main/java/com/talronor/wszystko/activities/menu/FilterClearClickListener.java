/*
 * Clears the owning SearchMenuFragment's filter input on click, and does nothing while that field
 * is still null.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class FilterClearClickListener implements View.OnClickListener
{
    final SearchMenuFragment owner;

    FilterClearClickListener(SearchMenuFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        if ( owner.filterInput != null)
            owner.filterInput.setText( null );
    }
}
