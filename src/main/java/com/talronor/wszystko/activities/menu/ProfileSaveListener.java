/*
 * Click handler for the profile save button that hands each click and its view to the fragment's
 * onSaveClicked.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class ProfileSaveListener implements View.OnClickListener {

  private final ProfileFragment fragment;

  ProfileSaveListener(ProfileFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(View v) {
    fragment.onSaveClicked(v);
  }
}
