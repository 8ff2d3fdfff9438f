/*
 * Forwards a click to the owning AccountMenuFragment's listener as the MyCategories menu action,
 * with no checks of its own.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class CategoriesClickListener implements View.OnClickListener
{
    final AccountMenuFragment owner;

    CategoriesClickListener(AccountMenuFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        owner.listener.onMenuAction( MenuAction.MyCategories );
    }
}
