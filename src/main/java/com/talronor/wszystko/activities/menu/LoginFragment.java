/*
 * Builds the login menu screen by inflating the shared menu frame, then inflating the login layout
 * on its own and adding it into the frame's container. Each of the three buttons found in the
 * login layout gets a small listener object that holds this fragment and forwards its click as a
 * menu action to the fragment's listener.
 */
package com.talronor.wszystko.activities.menu;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talronor.wszystko.R;

public class LoginFragment extends BaseMenuFragment {
    private Button facebookButton;
    private Button loginButton;
    private Button createAccountButton;

    private void findViews(View v) {
        facebookButton =
                (Button) v.findViewById(R.id.login_facebook_Btn);
        // Only this first button gets the font loaded from the app assets; the other two keep the
        // layout's typeface.
        facebookButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Klavika-Bold.ttf"));
        loginButton =
                (Button) v.findViewById(R.id.login_login_Btn);
        createAccountButton =
                (Button) v.findViewById(R.id.login_create_account_Btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View menuView = inflater.inflate(R.layout.menu_main, container, false);

        LinearLayout menuFrame = (LinearLayout) menuView.findViewById(R.id.main_menu_container);

        // Inflated with container only for layout parameters, since attach is false, and then
        // added to menuFrame by hand below.
        View view = inflater.inflate(R.layout.login_fragment_layout, container, false);

        findViews(view);

        menuFrame.addView(view);

        facebookButton.setOnClickListener(
                new LoginFacebookListener(this)
        );

        loginButton.setOnClickListener(
            new LoginButtonListener(this)
        );

        createAccountButton.setOnClickListener(
            new CreateAccountListener(this)
        );

        // The returned view is the outer menu frame, not the login layout inside it.
        return menuView;
    }
}
