/*
 * Sends the Logout menu action through the owning AccountMenuFragment's listener. It then marks
 * the logout item disabled until refreshMenu's logged-in branch enables it again.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class LogoutClickListener implements View.OnClickListener
{
    final AccountMenuFragment owner;

    LogoutClickListener(AccountMenuFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        owner.listener.onMenuAction(MenuAction.Logout);
        owner.logoutItem.setIsDisabled( true );
    }
}
