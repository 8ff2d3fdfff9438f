/*
 * Runs the owning AccountMenuFragment's resendActivation on click, which requests a new link or
 * falls back to registration.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class ResendActivationClickListener implements View.OnClickListener
{
    final AccountMenuFragment owner;

    ResendActivationClickListener(AccountMenuFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        owner.resendActivation();
    }
}
