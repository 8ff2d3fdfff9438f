/*
 * Forwards a click to the owning AccountMenuFragment's listener as the About menu action; it holds
 * no other state.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class AboutClickListener implements View.OnClickListener
{
    final AccountMenuFragment owner;

    AboutClickListener(AccountMenuFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        owner.listener.onMenuAction( MenuAction.About );
    }
}
