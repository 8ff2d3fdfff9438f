/*
 * Forwards a click to the owning AccountMenuFragment's listener as the Profile menu action, with
 * no checks of its own.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class ProfileClickListener implements View.OnClickListener
{
    final AccountMenuFragment owner;

    ProfileClickListener(AccountMenuFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        owner.listener.onMenuAction( MenuAction.Profile );
    }
}
