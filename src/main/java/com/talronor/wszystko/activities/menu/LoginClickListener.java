/*
 * Forwards a click to the owning AccountMenuFragment's listener as the LoginOptionSelected menu
 * action, with no checks of its own.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class LoginClickListener implements View.OnClickListener
{
    final AccountMenuFragment owner;

    LoginClickListener(AccountMenuFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        owner.listener.onMenuAction( MenuAction.LoginOptionSelected );
    }
}
