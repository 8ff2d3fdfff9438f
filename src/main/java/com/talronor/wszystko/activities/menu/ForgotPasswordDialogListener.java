/*
 * Handles OK in the forgot-password dialog. A well-formed address is sent with a language code in
 * a ForgetPasswordRequest whose callbacks go to the fragment. A malformed one reopens the dialog
 * with the same text and shows an invalid-email toast.
 */
package com.talronor.wszystko.activities.menu;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.talronor.wszystko.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

class ForgotPasswordDialogListener implements DialogInterface.OnClickListener {

    final LoginAndRegisterFragment fragment;
    final EditText emailField;

    ForgotPasswordDialogListener(LoginAndRegisterFragment fragment, EditText emailField) {
        this.fragment = fragment;
        this.emailField = emailField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?");
        Matcher matcher = pattern.matcher(emailField.getText());
        if (matcher.matches()) {

            // This is the device language, lower-cased. Only pl, fr, de and en are sent as they
            // are; any other, say es, becomes en.
            String languageCode = Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());

            if (!languageCode.equals("pl") && !languageCode.equals("fr") && !languageCode.equals("de") && !languageCode.equals("en"))
                languageCode = "en";

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
            params.add(new BasicNameValuePair("identifier", emailField.getText().toString()));
            params.add(new BasicNameValuePair("lang", languageCode));
            params.add(new BasicNameValuePair("type", "EMAIL"));

            // Stored before the request starts so that onResult can reopen the dialog with this
            // address.
            fragment.pendingEmail = emailField.getText().toString();
            new com.talronor.wszystko.net.task.ForgetPasswordRequest(fragment.context, fragment, params).start();
        } else {
            fragment.showForgotPasswordDialog(emailField.getText().toString());
            Toast.makeText(fragment.getHostActivity(), fragment.getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
        }
    }

}
