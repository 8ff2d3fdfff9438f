/*
 * Builds a login screen in two steps: it inflates the shared menu frame with its header, then
 * inflates the login form separately and appends it to main_menu_container. The two fields and
 * their icons are package-visible because the clear-icon listeners and the text watchers read them
 * through the fragment they receive; the button and the forgot-password view stay private.
 */
package com.talronor.wszystko.activities.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronor.wszystko.R;

/**
 * Alternative login screen built into the same menu_main frame with the login header. Its content
 * goes into main_menu_container like the combined login and register screen.
 */
public class EmailLoginFragment extends BaseMenuFragment {

    EditText loginField;
    EditText passwordField;
    ImageView loginIcon;
    ImageView passwordIcon;
    private Button loginButton;
    private TextView forgotPasswordView;

    /**
     * Every lookup goes to the inflated form, not the menu frame, so an id that exists only in the
     * frame would come back null here.
     */
    private void bindViews(View view) {
        loginField = (EditText) view.findViewById(R.id.login_login_ET);
        passwordField = (EditText) view.findViewById(R.id.login_password_ET);
        loginIcon = (ImageView) view.findViewById(R.id.login_login_IV);
        passwordIcon = (ImageView) view.findViewById(R.id.login_password_IV);
        loginButton = (Button) view.findViewById(R.id.login_login_Button);
        forgotPasswordView = (TextView) view.findViewById(R.id.login_forgot_password_TV);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_main, container, false);
        addHeader(view, R.string.login_back_label);
        LinearLayout menuContainer = (LinearLayout) view.findViewById(R.id.main_menu_container);

        // The form is inflated unattached and joins menuContainer only at the end, after its
        // listeners are wired.
        View contentView = inflater.inflate(R.layout.login_2_fragment_layout, container, false);
        bindViews(contentView);
        // These calls need the views found by bindViews, so they must stay after it. Each listener
        // and watcher receives this fragment to reach its fields.
        loginIcon.setOnClickListener(new LoginIconClickListener(this));
        passwordIcon.setOnClickListener(new PasswordIconClickListener(this));
        loginField.addTextChangedListener(new LoginTextWatcher(this));
        passwordField.addTextChangedListener(new PasswordTextWatcher(this));

        menuContainer.addView(contentView);
        return view;
    }

}
