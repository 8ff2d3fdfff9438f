/*
 * Handles MainActivity's menu button. With no sliding menu it starts a ProfileRequest. An open
 * menu is toggled closed. A closed one is shown at page 0 after a RefreshMainMenu action, and the
 * keyboard is hidden.
 */
package com.talronor.wszystko.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talronor.wszystko.activities.menu.MenuAction;
import com.talronor.wszystko.net.task.ProfileRequest;

class MenuToggleListener implements View.OnClickListener {
    final MainActivity activity;

    MenuToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.slidingMenu == null)
            new ProfileRequest(activity.getWszystkoApp(), activity).start();
        else if (activity.slidingMenu.isMenuOpen())
            activity.slidingMenu.toggle();
        else {
            activity.slidingMenu.showPage(0);
            activity.onMenuAction(MenuAction.RefreshMainMenu);

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the filter field's window token, so filterEditText must be non-null by the time
            // the menu exists.
            imm.hideSoftInputFromWindow(activity.filterEditText.getWindowToken(), 0);
        }
    }
}
