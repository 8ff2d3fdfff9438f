/*
 * Click handler for the register button on the second registration step; each click calls the
 * fragment's submit.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class RegistrationSecondPartClickListener implements View.OnClickListener {

  private final RegistrationSecondPartFragment fragment;

  RegistrationSecondPartClickListener(RegistrationSecondPartFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(View v) {
    fragment.submit();
  }
}
