/*
 * Shows the screen that follows a finished registration: the shared menu frame holding a
 * separately inflated layout with one OK button, whose listener sends Back.
 */
package com.talronor.wszystko.activities.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talronor.wszystko.R;

public class RegistrationFinishedFragment extends BaseMenuFragment {
    private Button okButton;

    private void bindClickListener() {
        okButton.setOnClickListener(
                new RegistrationFinishedClickListener(this)
        );
    }

    private void findViews(View v) {
        okButton = (Button) v.findViewById(R.id.registration_finished_ok_Btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View menuView = inflater.inflate(R.layout.menu_main, container, false);

        LinearLayout menuFrame = (LinearLayout) menuView.findViewById(R.id.main_menu_container);

        // Inflated without attaching, then added to the frame's container below.
        View view = inflater.inflate(R.layout.menu_registration_finished_layout, container, false);

        findViews(view);

        // findViews must run first so okButton is set before the listener is attached.
        bindClickListener();

        menuFrame.addView(view);

        return menuView;
    }
}
