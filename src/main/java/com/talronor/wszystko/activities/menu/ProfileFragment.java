/*
 * Shows the side-panel profile editor: view creation starts a profile download, and when the
 * result arrives the name, gender and birth-date fields are built and added to the form. An edit
 * to any field reveals the hidden save button, which validates the fields, converts them to the
 * server's formats and sends a save request with the device's Android ID. Callbacks from the two
 * requests switch a loading panel and the save button's look, and move back through the menu
 * listener. The three field references are set only in onProfile, so the save path assumes the
 * profile has loaded first.
 */
package com.talronor.wszystko.activities.menu;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talronor.wszystko.ConnectionState;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.MainActivity;
import com.talronor.wszystko.activities.menu.item.ChangeListener;
import com.talronor.wszystko.activities.menu.item.EditItemType;
import com.talronor.wszystko.activities.menu.item.MenuEditItem;
import com.talronor.wszystko.net.task.ProfileListener;
import com.talronor.wszystko.net.task.ProfileRequest;
import com.talronor.wszystko.net.task.SaveProfileListener;
import com.talronor.wszystko.net.task.SaveProfileRequest;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.ProfileResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 *  Panel boczny - Profil
 */
public class ProfileFragment extends BaseMenuFragment
    implements ChangeListener,
        ProfileListener,
        SaveProfileListener {

    /**
     * Kept so the request callbacks can switch between the loading panel and the profile panel
     * after onCreateView has returned.
     */
    private View menuView;

    /**
     * Receives the fields created in onProfile, in the order name, gender, birth date.
     */
    private LinearLayout editContainer;
    private MenuEditItem nameField;
    private MenuEditItem genderField;
    private MenuEditItem birthDateField;

    private Button saveButton;

    /**
     * Runs validate on every field instead of stopping at the first failure; each ternary keeps an
     * earlier false, so name false, gender true, birth date true still yields false.
     */
    private boolean isFormValid() {
        boolean valid;
        valid = nameField.validate();
        valid = genderField.validate() ? valid:false;
        valid = birthDateField.validate() ? valid:false;

        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shared menu frame, given the profile string as its header.
        menuView = inflater.inflate(R.layout.menu_main, container, false);
        addHeader(menuView, R.string.profile);

        LinearLayout profileFrame = (LinearLayout) menuView.findViewById(R.id.main_menu_container);
        // Attaches menu_profile straight into the container (attach true), unlike the login and
        // registration screens, which add a separately inflated view.
        inflater.inflate(R.layout.menu_profile, profileFrame, true);

        editContainer = (LinearLayout) profileFrame.findViewById(R.id.menu_profile_edittexts_LL);

        saveButton = (Button) profileFrame.findViewById(R.id.btn_profile_save);
        saveButton.setOnClickListener(new ProfileSaveListener(this));
        // Hidden until a field reports a change through onChanged.
        saveButton.setVisibility(View.INVISIBLE);

        // The download starts while the view is still being built; onProfileStart and onProfile
        // later reach into menuView, which is already assigned above.
        new ProfileRequest(context, this).start();

        return menuView;
    }

    public void onSaveClicked(View v) {
        if(isFormValid() == false) {
            showValidationError();
        } else {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(nameField.getEditText().getWindowToken(), 0);

            // getting user inputs
            Calendar c = Calendar.getInstance();
            try {
                // Parses the field text with the shared display format; text it cannot parse ends
                // the save with a validation error.
                c.setTime(MenuEditItem.dateFormat.parse(birthDateField.getTextValueString()));
            } catch (ParseException e) {
                ((MainActivity) getActivity()).onDebugMessage("validation error birthday");
                e.printStackTrace();
                showValidationError();
                return;
            }
            // Reformats for the server, e.g. a parsed 7 March 1990 becomes 1990-03-07.
            String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

            String gender;
            // Maps the localized label back to a one-letter code: text equal to the male string
            // gives m, to the female string gives f, and any other text stops the save.
            if(genderField.getTextValueString().equals(getString(R.string.male)))
                gender = "m";
            else if(genderField.getTextValueString().equals(getString(R.string.female)))
                gender = "f";
            else {
                ((MainActivity) getActivity()).onDebugMessage("validation error gender");
                showValidationError();
                return;
            }

            // Unique ID
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Capacity 1 is only a hint; four pairs are added and the list grows.
            List<org.apache.http.NameValuePair> params = new ArrayList<>(1);
            params.add(new BasicNameValuePair("uniqueId", android_id));
            params.add(new BasicNameValuePair("birthday", date));
            params.add(new BasicNameValuePair("name", nameField.getTextValueString()));
            params.add(new BasicNameValuePair("sex", gender));
            // Results come back through onSaveProfileStart and onResponse on this fragment.
            SaveProfileRequest request = new SaveProfileRequest(context, this, params);
            request.execute();
        }
    }

    @Override
    public void onChanged(MenuEditItem field) {
        // Does nothing while saveButton is still unset.
        if (saveButton != null)
            saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProfile(ProfileResponse response) {
        // A null response just leaves the profile screen.
        if (response==null)
            listener.onMenuAction(MenuAction.Back);
        else {
            // Codes 200 and 10 both build the form; any other code sets the app's connection state
            // to ERROR and leaves the menu.
            if (response.getErrorCode()==200 || response.getErrorCode()==10) {
                // The order of creation fixes the order in editContainer: name, gender, birth
                // date.
                nameField = new MenuEditItem(context, this, null,
                        getString(R.string.profile_type_name), EditItemType.Name, response.getName());
                editContainer.addView(nameField);
                nameField.setChangeListener(this);

                genderField = new MenuEditItem(context, this, null,
                        getString(R.string.profile_select_gender), EditItemType.Gender);
                genderField.setChangeListener(this);
                String sex = response.getSex();
                // Only the codes m and f preset the gender; null, empty or other values leave the
                // field blank.
                if (sex!=null && sex.length() > 0) {
                    if (sex.equals("m"))
                        genderField.getEditText().setText(R.string.male);
                    else if (sex.equals("f"))
                        genderField.getEditText().setText(R.string.female);
                }
                editContainer.addView(genderField);

                // The birthday is read as year-month-day; a null value, too few parts or
                // non-numbers throw and fall to the catch, which builds an empty birth-date field.
                try {
                    Calendar c = Calendar.getInstance();
                    String[] dateParts = response.getBirthday().split("-");
                    // Calendar months count from zero, hence the minus one: 1990-03-07 sets year
                    // 1990, month index 2, day 7, and is then formatted for display.
                    c.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1])-1, Integer.parseInt(dateParts[2]));
                    String date = MenuEditItem.dateFormat.format(c.getTime());
                    birthDateField = new MenuEditItem(context, this, null,
                            getString(R.string.profile_get_birth_date), EditItemType.BirthDate, date);
                } catch (Exception e) {
                    birthDateField = new MenuEditItem(context, this, null,
                            getString(R.string.profile_get_birth_date), EditItemType.BirthDate);
                }
                birthDateField.setChangeListener(this);

                editContainer.addView(birthDateField);

                // Swaps the loading panel for the form only after all three fields are in place.
                menuView.findViewById(R.id.menu_loading_ll).setVisibility(View.GONE);
                menuView.findViewById(R.id.menu_profile_LL).setVisibility(View.VISIBLE);
            }
            else {
                ((MyApplication) getActivity().getApplicationContext()).setConnectionState(ConnectionState.ERROR);

                // Back first leaves the profile screen, then CloseMenu shuts the side menu.
                listener.onMenuAction(MenuAction.Back);
                listener.onMenuAction(MenuAction.CloseMenu);
            }
        }
    }

    @Override
    public void onResponse(BaseResponse response) {
        // Restores the look and clickability changed in onSaveProfileStart, whatever the result.
        saveButton.setBackground(getResources().getDrawable(R.drawable.custom_button));
        saveButton.setClickable(true);
        saveButton.setText(R.string.btn_save);
        // Only 201 or 0 counts as saved; a null response or other code shows a server error toast
        // and stays on the screen.
        if ((response != null ) && (response.getErrorCode() == 201 || response.getErrorCode() == 0)) {
            Toast.makeText(getActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
            listener.onMenuAction(MenuAction.Back);
        }
        else
            Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProfileStart() {
        // Hides the form and shows the spinner and loading text while the profile request runs.
        menuView.findViewById(R.id.menu_profile_LL).setVisibility(View.GONE);
        menuView.findViewById(R.id.menu_loading_ll).setVisibility(View.VISIBLE);
        menuView.findViewById(R.id.menu_loading_pb).setVisibility(View.VISIBLE);
        ((TextView)menuView.findViewById(R.id.menu_loading_tv)).setText(R.string.profile_loading);
    }

    @Override
    public void onSaveProfileStart() {
        // Switches drawable and blocks clicks while the save runs, so the button cannot send a
        // second request until onResponse restores it.
        saveButton.setBackground(getResources().getDrawable(R.drawable.custom_menu_button));
        saveButton.setClickable(false);
        saveButton.setText(R.string.saving);

    }
}
