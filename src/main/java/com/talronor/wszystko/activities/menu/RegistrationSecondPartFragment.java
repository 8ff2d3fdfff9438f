/*
 * Second registration step: collects name, gender and birth date, joins them with the login and
 * password passed in the fragment's arguments, and sends a register request. onShow reads the
 * arguments and refills the fields from earlier input, going back when login or password is
 * absent. submit validates and converts the inputs and also stores them in the arguments; the
 * request's callbacks restore the button and then save the new session, go back with a flag, or
 * show an error toast. arguments is set only in onShow, so submit depends on onShow having run
 * first.
 */
package com.talronor.wszystko.activities.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.MainActivity;
import com.talronor.wszystko.activities.menu.item.EditItemType;
import com.talronor.wszystko.activities.menu.item.MenuEditItem;
import com.talronor.wszystko.net.ApiClient;
import com.talronor.wszystko.net.task.RegisterListener;
import com.talronor.wszystko.net.task.RegisterRequest;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.session.LoggedInType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class RegistrationSecondPartFragment extends BaseMenuFragment
implements RegisterListener {

    private Button registerButton;

    private MenuEditItem nameField;
    private MenuEditItem genderField;
    private MenuEditItem birthDateField;

    /**
     * The Bundle returned by getArguments, so the puts in submit and onResponse change the
     * fragment's own arguments, which are later handed back with the Back action.
     */
    private Bundle arguments;

    private void bindRegisterClick() {
        registerButton.setOnClickListener(
                new RegistrationSecondPartClickListener(this)
        );
    }

    void submit() {

        // Proceeds only when all three fields validate; otherwise shows a validation error.
        if (validateForm()) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameField.getEditText().getWindowToken(), 0);

            // getting user inputs
            Calendar c = Calendar.getInstance();
            try {
                // Birth-date text the shared display format cannot parse stops the submit with a
                // validation error.
                c.setTime(MenuEditItem.dateFormat.parse(birthDateField.getTextValueString()));
            } catch (ParseException e) {
                ((MainActivity)getActivity()).onDebugMessage("validation error birthday");
                e.printStackTrace();
                showValidationError();
                return;
            }
            // Server format, e.g. a parsed 7 March 1990 becomes 1990-03-07.
            String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

            String gender;
            // Localized labels become m or f; any other text stops the submit.
            if(genderField.getTextValueString().equals(getString(R.string.male)))
                gender = "m";
            else if(genderField.getTextValueString().equals(getString(R.string.female)))
                gender = "f";
            else {
                ((MainActivity)getActivity()).onDebugMessage("validation error gender");
                showValidationError();
                return;
            }

            // Locale
            String lang = Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());
            // Only pl, fr, de and en are sent; any other device language, e.g. es, falls back to
            // en.
            lang = (lang.equals("pl") || lang.equals("fr") || lang.equals("de") || lang.equals("en")) ? lang : "en";

            // Unique ID
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Capacity 1 is a hint only; eight pairs are added.
            List<org.apache.http.NameValuePair> params = new ArrayList<>(1);
            // The empty-string defaults apply only if the keys are absent, a case onShow already
            // sends back.
            params.add(new BasicNameValuePair("identifier", arguments.getString("login", "")));
            params.add(new BasicNameValuePair("password", arguments.getString("password", "")));
            params.add(new BasicNameValuePair("deviceUniqueId", android_id));
            // This path always registers with the EMAIL type.
            params.add(new BasicNameValuePair("type", "EMAIL"));
            params.add(new BasicNameValuePair("lang", lang));
            params.add(new BasicNameValuePair("name", nameField.getTextValueString()));
            params.add(new BasicNameValuePair("sex", gender));
            params.add(new BasicNameValuePair("birthday", date));

            // kept in the arguments so the form can be refilled when the account already exists
            arguments.putString("name", nameField.getTextValueString());
            // Stores the localized label rather than the m or f code, so onShow can put back the
            // exact text the field showed.
            arguments.putString("gender", genderField.getTextValueString());
            arguments.putString("birth_date", birthDateField.getTextValueString());

            // Callbacks arrive through onRegisterStart and onResponse.
            RegisterRequest request = new RegisterRequest(context, this, params);
            request.execute();
        } else {
            showValidationError();
        }
    }

    private void findViews(View v) {
        registerButton = (Button) v.findViewById(R.id.registration_second_part_register_Btn);
    }

    /**
     * Runs every field's validate without short-circuiting; any single false makes the result
     * false.
     */
    private boolean validateForm() {
        boolean valid;
        valid = nameField.validate();
        valid = genderField.validate() ? valid:false;
        valid = birthDateField.validate() ? valid:false;

        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View menuView = inflater.inflate(R.layout.menu_main, container, false);
        addHeader(menuView, R.string.register_register_label);

        LinearLayout menuFrame = (LinearLayout) menuView.findViewById(R.id.main_menu_container);

        View view = inflater.inflate(R.layout.menu_registration_second_part_layout, container, false);

        findViews(view);

        bindRegisterClick();

        LinearLayout credencialsLayout = (LinearLayout) view.findViewById(R.id.registration_second_part_credencials_LL);

        // Fields start empty; onShow fills them from the arguments after the view exists.
        nameField = new MenuEditItem(context, this, null,
                getString(R.string.register_second_part_name_hint), EditItemType.Name);
        genderField = new MenuEditItem(context, this, null,
                getString(R.string.register_second_part_gender_hint), EditItemType.Gender);
        birthDateField = new MenuEditItem(context, this, null,
                getString(R.string.register_second_part_birth_date_hint), EditItemType.BirthDate);

        // The same vertical padding, from a dimension resource, goes above and below each field's
        // container.
        int padding = getResources().getDimensionPixelSize(R.dimen.menu_edit_item_vertical_padding);

        nameField.getContainerLayout().setPadding(0, padding, 0, padding);
        genderField.getContainerLayout().setPadding(0, padding, 0, padding);
        birthDateField.getContainerLayout().setPadding(0, padding, 0, padding);

        credencialsLayout.addView(nameField);
        credencialsLayout.addView(genderField);
        credencialsLayout.addView(birthDateField);


        menuFrame.addView(view);



        return menuView;
    }

    @Override
    public void onRegisterStart() {
        // Switches drawable and blocks clicks while the request runs, so the button cannot submit
        // twice.
        registerButton.setBackground(getResources().getDrawable(R.drawable.custom_menu_button));
        registerButton.setClickable(false);
        registerButton.setText(R.string.saving);
    }

    @Override
    public void onResponse(BaseResponse response) {
        // Restores the button whatever the outcome.
        registerButton.setBackground(getResources().getDrawable(R.drawable.custom_button));
        registerButton.setClickable(true);
        registerButton.setText(R.string.register_register_button);

        // 201, 200 and 0 count as success, and success leads to FinishRegistration even when no
        // session id is present.
        if ((response != null ) && (response.getErrorCode() == 201 || response.getErrorCode() == 200 || response.getErrorCode() == 0)) {
            // Session data is written only when the JSON body has sessionId; if getString throws,
            // apply is skipped and none of these edits are stored.
            if (response.getJsonObject() != null && response.getJsonObject().has("sessionId")) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("session_logged_in_type_key", LoggedInType.EMAIL.getValue());

                    String sessionId = response.getJsonObject().getString("sessionId");
                    edit.putString("session_logged_in_token_key", sessionId);
                    ((MyApplication) getActivity().getApplication()).getApiClient();

                    // The static session token is set directly, before the preferences are
                    // applied.
                    ApiClient.setSessionToken(sessionId);

                    edit.putString("user_name", arguments.getString("name",""));
                    // A new email account is stored as not yet activated.
                    edit.putBoolean("user_activated", false);
                    edit.apply();
                } catch (JSONException e) {}
            }
            listener.onMenuAction(MenuAction.FinishRegistration);
        }
        else if ((response != null ) && (response.getErrorCode() == 24)) {
            // Code 24 sets user_already_exists, and the arguments, now also holding the typed
            // name, gender and birth date, go back to the previous step.
            arguments.putBoolean("user_already_exists", true);
            listener.onMenuActionWithArgs(MenuAction.Back, arguments);
        }
        else
            Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShow() {
        // Read on every show, giving the same Bundle that submit later writes into.
        arguments = getArguments();
        if (arguments != null
                && arguments.containsKey("login")
                && arguments.containsKey("password")) {
            // Only keys that exist are copied back, so a first visit leaves the fields empty.
            if (arguments.containsKey("name")) nameField.getEditText().setText(arguments.getString("name", ""));
            if (arguments.containsKey("gender")) genderField.getEditText().setText(arguments.getString("gender", ""));
            if (arguments.containsKey("birth_date")) birthDateField.getEditText().setText(arguments.getString("birth_date", ""));

        } else {
            // No arguments, or no login or password, shows the validation error and goes back,
            // passing along the possibly null bundle.
            showValidationError();
            listener.onMenuActionWithArgs(MenuAction.Back, arguments);
        }
        // The base onShow runs after either branch.
        super.onShow();
    }
}
