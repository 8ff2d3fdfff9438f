/*
 * Process-wide static user profile mirrored to default shared preferences. loadFromPreferences
 * copies three stored strings into the static fields, and saveToPreferences writes them and
 * updates the fields in one pass. isProfileComplete needs name, gender and birthday all non-empty
 * by ListUtils.isEmpty. facebookId is written to the "facebook_id" key but not read back by
 * loadFromPreferences.
 */
package com.talronor.wszystko.beaconmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talronor.wszystko.util.ListUtils;

public class UserProfile {
    private static String userName;
    private static String gender;
    private static String birthday;
    private static String facebookId;

    public static String getShortName() {
        return userName;
    }

    public static void loadFromPreferences(Context context) {
        // A null context leaves the current values as they are; otherwise a missing key resets its
        // field to null.
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            userName = sp.getString("user_name", null);
            gender = sp.getString("user_gender", null);
            birthday = sp.getString("user_birthday", null);
        }
    }

    public static void saveToPreferences(Context context, String userName, String gender, String birthday, String facebookId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // An empty value removes its key and clears the field, so saving an empty name drops a
        // name stored earlier.
        if (ListUtils.isEmpty(userName)) {
            editor.remove("user_name");
            setUserName(null);
        } else {
            editor.putString("user_name", userName);
            setUserName(userName);
        }

        if (ListUtils.isEmpty(gender)) {
            editor.remove("user_gender");
            setGender(null);
        } else {
            editor.putString("user_gender", gender);
            setGender(gender);
        }

        if (ListUtils.isEmpty(birthday)) {
            editor.remove("user_birthday");
            setBirthday(null);
        } else {
            editor.putString("user_birthday", birthday);
            setBirthday(birthday);
        }

        // Unlike the three fields above, an empty facebookId leaves both the stored key and the
        // field unchanged.
        if (!ListUtils.isEmpty(facebookId)) {
            editor.putString("facebook_id", facebookId);
            setFacebookId(facebookId);
        }
        // apply writes in the background, but the static fields are already updated, so readers in
        // this process see the new values at once.
        editor.apply();
    }

    public static void setUserName(String userName) {
        UserProfile.userName = userName;
    }

    public static boolean isProfileComplete() {
        return !(ListUtils.isEmpty(birthday) || ListUtils.isEmpty(userName) || ListUtils.isEmpty(gender));
    }

    public static void setGender(String gender) {
        UserProfile.gender = gender;
    }

    public static void setBirthday(String birthday) {
        UserProfile.birthday = birthday;
    }

    public static void setFacebookId(String facebookId) {
        UserProfile.facebookId = facebookId;
    }
}
