/*
 * Hosts the email-and-password screen in login or registration mode, read from preferences when
 * the view is built. The mode decides the labels and which listener set is attached; those
 * listeners read the fragment's package-visible fields and call back into it. In login mode,
 * onLoginResponse chains a ProfileRequest for activated users, and onProfile leaves with
 * MenuAction.Back. The forgot-password dialog's request is answered through onForgetPasswordStart
 * and onResult. Saved credentials and the saved bundle are written back in onActivityCreated and
 * onResume.
 */
package com.talronor.wszystko.activities.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.menu.item.EditItemType;
import com.talronor.wszystko.activities.menu.item.MenuEditItem;
import com.talronor.wszystko.session.LoggedInType;
import com.talronor.wszystko.net.ApiClient;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.ProfileResponse;
import com.talronor.wszystko.net.task.ProfileRequest;

import org.json.JSONException;

public class LoginAndRegisterFragment extends BaseMenuFragment implements com.talronor.wszystko.net.task.ProfileListener, com.talronor.wszystko.net.task.LoginListener, com.talronor.wszystko.net.task.ForgetPasswordListener {

    /**
     * Package-visible so the listener classes can validate these fields and read them. They are
     * only set in onCreateView, so every method that touches them needs the view to exist first.
     */
    MenuEditItem emailField;
    MenuEditItem passwordField;
    private Button facebookButton;
    private Button loginButton;
    private TextView forgotPasswordView;
    private boolean loginMode = false;
    private LinearLayout loadingLayout;

    /**
     * These hold the last credentials stored by the registration path. onResume writes them into
     * the fields, so the empty defaults leave the fields blank until a value is stored.
     */
    String savedEmail = "";
    String savedPassword = "";
    /**
     * Null until ContinueRegistrationListener creates it or onActivityCreated adopts the restored
     * state. It holds "login" and "password" and may carry a "user_already_exists" flag.
     */
    Bundle savedState;
    /**
     * Address of the last forgot-password request, so onResult can reopen the dialog with it on
     * code 26.
     */
    String pendingEmail = "";

    private void bindViews(View view) {
        facebookButton = (Button) view.findViewById(R.id.login_and_register_facebook_Btn);
        facebookButton.setTypeface(Typeface.createFromAsset(getHostActivity().getAssets(), "fonts/Klavika-Bold.ttf"));
        loginButton = (Button) view.findViewById(R.id.login_and_register_login_Btn);
        forgotPasswordView = (TextView) view.findViewById(R.id.login_and_register_forgot_password_TV);
    }

    /**
     * Builds a fresh dialog on each call. A null, empty or blank address leaves the input empty;
     * otherwise it is prefilled. OK hands the input to ForgotPasswordDialogListener, which calls
     * this method again on a malformed address, so typed text is kept.
     */
    void showForgotPasswordDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        LayoutInflater inflater = getHostActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_forgot_password_layout, null);

        final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_forgot_password_ET);
        if (email != null && !email.trim().equals("")) {
            editText.setText(email);
        }
        builder.setPositiveButton(getString(R.string.ok), new ForgotPasswordDialogListener(this, editText));
        builder.setNegativeButton(getString(R.string.cancel), new DialogCancelListener(this));

        AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Registration mode hides the forgot-password link and labels the main button as the next
     * step. Login mode shows the link and the log-in label.
     */
    private void updateModeViews(boolean loginMode) {
        if (!loginMode) {
            forgotPasswordView.setVisibility(View.GONE);
            loginButton.setText(getString(R.string.register_next));
        } else {
            forgotPasswordView.setVisibility(View.VISIBLE);
            loginButton.setText(getString(R.string.log_in));
        }
    }

    /**
     * Exactly one listener set is attached per mode. Only login mode gives the forgot-password
     * link a click listener and makes it clickable.
     */
    private void bindListeners(boolean loginMode) {
        if (loginMode) {
            facebookButton.setOnClickListener(new FacebookLoginListener(this));
            loginButton.setOnClickListener(new LoginSubmitListener(this));
            forgotPasswordView.setClickable(true);
            forgotPasswordView.setOnClickListener(new ForgotPasswordClickListener(this));
        } else {
            facebookButton.setOnClickListener(new FacebookRegistrationListener(this));
            loginButton.setOnClickListener(new ContinueRegistrationListener(this));
        }
    }

    /**
     * Reads the mode from the private "session_preferences" file, where a missing key means login
     * mode. It then builds the header, the content and the two edit items, so the fields exist
     * only after this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences preferences = getHostActivity().getSharedPreferences("session_preferences", Context.MODE_PRIVATE);
        loginMode = preferences.getBoolean("login_mode_option_selected_key", true);
        View view = inflater.inflate(R.layout.menu_main, container, false);
        if (loginMode) {
            addHeader(view, R.string.login_back_label);
        } else {
            addHeader(view, R.string.register_register_label);
        }
        LinearLayout menuContainer = (LinearLayout) view.findViewById(R.id.main_menu_container);

        loadingLayout = (LinearLayout) menuContainer.findViewById(R.id.menu_loading_ll);

        View contentView = inflater.inflate(R.layout.menu_login_and_register_layout, container, false);
        bindViews(contentView);
        updateModeViews(loginMode);
        bindListeners(loginMode);

        LinearLayout credentialsContainer = (LinearLayout) contentView.findViewById(R.id.login_and_register_credencials_LL);
        emailField = new MenuEditItem(context, this, null, getString(R.string.register_email_hint), EditItemType.Email);
        passwordField = new MenuEditItem(context, this, null, getString(R.string.register_create_password_hint), EditItemType.Password);

        int emailEditTextPadding = (int) getResources().getDimension(R.dimen.menu_edit_item_vertical_padding);
        int editTextPadding = getResources().getDimensionPixelSize(R.dimen.menu_edit_item_vertical_padding);

        emailField.getContainerLayout().setPadding(0, editTextPadding, 0, editTextPadding);
        passwordField.getContainerLayout().setPadding(0, editTextPadding, 0, editTextPadding);

        credentialsContainer.addView(emailField);
        credentialsContainer.addView(passwordField);

        menuContainer.addView(contentView);

        return view;
    }

    /**
     * Greys out and disables the link while the reset request runs, so it cannot be sent twice.
     * onResult turns it white and clickable again.
     */
    @Override
    public void onForgetPasswordStart() {
        forgotPasswordView.setTextColor(getResources().getColor(R.color.menu_disabled_item));
        forgotPasswordView.setClickable(false);
    }

    /**
     * Last step of a successful login. When isAppInBackground() is true, the buttons get back
     * their idle look and label first. In every case the menu then goes back.
     */
    @Override
    public void onProfile(ProfileResponse profile) {

        if (isAppInBackground()) {
            loginButton.setBackground(getResources().getDrawable(R.drawable.custom_button));
            loginButton.setClickable(true);
            facebookButton.setClickable(true);
            loginButton.setText(R.string.log_in);
            loginButton.setClickable(true);
            facebookButton.setClickable(true);
        }

        listener.onMenuAction(MenuAction.Back);
    }

    @Override
    public void onResult(BaseResponse result) {
        forgotPasswordView.setTextColor(getResources().getColor(R.color.white));
        forgotPasswordView.setClickable(true);
        // On every outcome the link is re-enabled first. Codes 201, 200 and 0 count as success and
        // show a toast. Code 26 shows the user-not-found message and reopens the dialog with
        // pendingEmail. For null or any other code, nothing more happens.
        if (result != null && (result.getErrorCode() == 201 ||
                result.getErrorCode() == 200 ||
                result.getErrorCode() == 0)) {
            Toast.makeText(getHostActivity(), getString(R.string.forget_pass_mail_sent), Toast.LENGTH_LONG).show();
        } else {
            if (result != null && result.getErrorCode() == 26) {
                Toast.makeText(getHostActivity(), getString(R.string.user_not_found), Toast.LENGTH_LONG).show();
                showForgotPasswordDialog(pendingEmail);
            }
        }
    }

    /**
     * Restores state before the superclass call and adopts the restored bundle as savedState, so
     * that later writes from ContinueRegistrationListener extend it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Null on a first start, so nothing is restored. Otherwise "login" and "password" are
        // applied only when present, and a true "user_already_exists" flag puts the already-exists
        // error on the email field.
        if (savedInstanceState != null) {
            this.savedState = savedInstanceState;
            if (savedInstanceState.containsKey("login")) {
                emailField.getEditText().setText(savedInstanceState.getString("login", ""));
            }

            if (savedInstanceState.getBoolean("user_already_exists", false)) {
                emailField.setError(getString(R.string.email_already_exists));
            }
            if (savedInstanceState.containsKey("password")) {
                passwordField.getEditText().setText(savedInstanceState.getString("password", ""));
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoginResponse(BaseResponse loginResponse) {
        // Success needs code 201, 200 or 0 and a JSON body that has "sessionId". Anything else
        // goes to the error branch.
        if (loginResponse != null && (loginResponse.getErrorCode() == 201 ||
                loginResponse.getErrorCode() == 200 ||
                loginResponse.getErrorCode() == 0) &&
                loginResponse.getJsonObject() != null && loginResponse.getJsonObject().has("sessionId")) {
            boolean userActivated = true;
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                Editor editor = preferences.edit();
                // The logged-in type becomes EMAIL only when none is stored yet; an existing type
                // is kept.
                String loginType = preferences.getString("session_logged_in_type_key", LoggedInType.NOT_LOGGED_IN.getValue());
                if (loginType.equals(LoggedInType.NOT_LOGGED_IN.getValue())) {
                    editor.putString("session_logged_in_type_key", LoggedInType.EMAIL.getValue());
                }
                String sessionToken = loginResponse.getJsonObject().getString("sessionId");
                editor.putString("session_logged_in_token_key", sessionToken);
                MyApplication application = (MyApplication) getHostActivity().getApplication();
                application.getApiClient();
                // The token is written both to the default shared preferences and, through the
                // static setter, to ApiClient.
                ApiClient.setSessionToken(sessionToken);
                // A missing "activationStatus" counts as activated. The value is stored as
                // "user_activated" and decides the next step.
                userActivated = loginResponse.getJsonObject().optBoolean("activationStatus", true);
                editor.putBoolean("user_activated", userActivated);
                editor.commit();
            } catch (JSONException e) {
                userActivated = true;
            }
            // Activated users go on to the profile request. Users who are not activated get the
            // same idle-button reset as in onProfile and leave with Back.
            if (userActivated) {
                new ProfileRequest(context, this).start();
            } else {

                if (isAppInBackground()) {
                    loginButton.setBackground(getResources().getDrawable(R.drawable.custom_button));
                    loginButton.setClickable(true);
                    facebookButton.setClickable(true);
                    loginButton.setText(R.string.log_in);
                    loginButton.setClickable(true);
                    facebookButton.setClickable(true);
                }

                listener.onMenuAction(MenuAction.Back);
            }
        } else {

            // Every failure undoes onLoginStart: the idle look and label come back, and both
            // buttons are unblocked.
            loginButton.setBackground(getResources().getDrawable(R.drawable.custom_button));
            loginButton.setClickable(true);
            facebookButton.setClickable(true);
            loginButton.setText(R.string.log_in);
            if (loginResponse != null) {
                // Code 26 marks the email field with the user-not-found message, and 27 marks the
                // password field with the invalid-password message. Other codes show a generic
                // failure toast.
                switch (loginResponse.getErrorCode()) {
                    case (26): {
                        emailField.setError(getString(R.string.user_not_found));
                        break;
                    }
                    case (27): {
                        passwordField.setError(getString(R.string.invalid_password));
                        break;
                    }
                    // Code 25 stores "user_activated" as false and leaves with Back, like a
                    // successful login of a user who is not activated.
                    case (25): {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                        Editor editor = preferences.edit();
                        editor.putBoolean("user_activated", false);
                        editor.commit();
                        listener.onMenuAction(MenuAction.Back);
                        break;
                    }
                    default: {
                        Toast.makeText(getHostActivity(), getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            } else {
                Toast.makeText(getHostActivity(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps both buttons blocked after onLoginStart and shows the loading label while the profile
     * is fetched.
     */
    @Override
    public void onProfileStart() {
        loginButton.setBackground(getResources().getDrawable(R.drawable.custom_menu_button));
        loginButton.setClickable(false);
        facebookButton.setClickable(false);
        loginButton.setText(R.string.loading);
    }

    /**
     * Blocks both buttons while the login request runs, so it cannot be submitted twice.
     */
    @Override
    public void onLoginStart() {
        loginButton.setBackground(getResources().getDrawable(R.drawable.custom_menu_button));
        loginButton.setClickable(false);
        facebookButton.setClickable(false);
        loginButton.setText(R.string.logging_in);
    }

    /**
     * Writes savedEmail and savedPassword into the fields on every resume, replacing anything
     * restored in onActivityCreated. The already-exists flag is removed after use, so its error
     * shows only once.
     */
    @Override
    public void onResume() {
        emailField.getEditText().setText(savedEmail);
        passwordField.getEditText().setText(savedPassword);
        if (savedState != null) {
            if (savedState.getBoolean("user_already_exists", false)) {
                emailField.setError(getString(R.string.email_already_exists));
                savedState.remove("user_already_exists");
            }
        }
        super.onResume();
    }
}
