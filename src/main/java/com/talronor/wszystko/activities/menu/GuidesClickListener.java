/*
 * Forwards a click to the owning AccountMenuFragment's listener as the GuidanceList menu action,
 * with no checks of its own.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class GuidesClickListener implements View.OnClickListener
{
    final AccountMenuFragment owner;

    GuidesClickListener(AccountMenuFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onClick( View view )
    {
        owner.listener.onMenuAction( MenuAction.GuidanceList );
    }
}
