/*
 * Walks through the account screens of MainActivity's side menu: email login and its error labels,
 * two-step registration, activation, forgotten password, Facebook login, profile editing, category
 * choices and logout. The statically imported Menus helpers drive the screens and call the server
 * directly. The tests read their results from the top fragment, toasts, dialogs and the default
 * shared preferences. start builds a fresh activity before each test and noFacebookAccount clears
 * the Facebook token after it. Tests that create or change accounts use fresh e-mails, while fixed
 * addresses name accounts the server already has.
 */
package com.talronor.wszystko.activities.menu;

import static com.talronor.wszystko.activities.menu.Menus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.MainActivity;

import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of the side menu, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AccountTest {

    /**
     * Kept so that tests can pause and resume the activity;
     * theSessionStateIsTheSameForTheMenuAndTheNextStart replaces activity without replacing
     * controller, which then still drives the first activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        run(500);
    }

    @After
    public void noFacebookAccount() {
        // The SDK holds the current AccessToken statically, outside the activity, so without this
        // a Facebook login would carry into the next test.
        AccessToken.setCurrentAccessToken(null);
    }

    private static String fresh() {
        return "t9-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** An activated account with a full profile, as the person made it before. */
    private static String account(String name) throws Exception {
        // The account is registered and activated directly on the server with gender and birth
        // date set, so logIn with Haslo12 reaches the account menu without going through the
        // registration screens.
        String email = fresh();
        server("register", "identifier", email, "password", "Haslo12", "name", name, "sex", "f", "birthday", "1991-02-03");
        server("activate", "identifier", email);
        return email;
    }

    private String loginType() {
        // Null when no session type was ever stored; the tests expect email, facebook or
        // not_logged_in.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("session_logged_in_type_key", null);
    }

    private void facebookWith(String token) {
        // Only the token string differs between calls; the tests pass fb-token-ola and expect that
        // account's name on the menu.
        AccessToken.setCurrentAccessToken(new AccessToken(token, "app", "user", Arrays.asList("public_profile", "email",
                "user_birthday"), null, null, null, null));
        tap(activity, R.string.log_in);
        tap(activity, R.string.log_in_with_facebook);
        run(3000);
    }

    private void register(String email) {
        tap(activity, R.string.register_register_button);
        type(activity, email, "Abc123");
        click(activity, R.id.login_and_register_login_Btn);
        assertTrue(top(activity) instanceof RegistrationSecondPartFragment);
        type(activity, "Kasia");
        tap(activity, R.string.register_second_part_gender_hint);
        // Item 1 of the gender dialog is picked, and the date picker is confirmed with whatever
        // date it opens on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(activity, R.string.register_second_part_birth_date_hint);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        click(activity, R.id.registration_second_part_register_Btn);
        run(2000);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void logsInByEmail() {
        logIn(activity, "jan@example.com", "Tajne123");
        assertTrue(top(activity) instanceof AccountMenuFragment);
        assertNotNull(text(top(activity).getView(), "Jan Kowalski"));
        assertNotNull(text(top(activity).getView(), activity.getString(R.string.profile)));
        assertNull(text(top(activity).getView(), activity.getString(R.string.log_in)));
        assertEquals("email", loginType());
    }

    @Test
    public void loginMarksUnknownUserAndWrongPasswordAndSendsNotActivatedBack() {
        tap(activity, R.string.log_in);
        type(activity, "nobody-t9@example.com", "Abc123");
        click(activity, R.id.login_and_register_login_Btn);
        run(1500);
        // Each failure labels its own field: an unknown user marks the first field and a wrong
        // password marks the second.
        assertEquals(activity.getString(R.string.user_not_found), label(fields(activity).get(0)));
        type(activity, "jan@example.com", "Zle12345");
        click(activity, R.id.login_and_register_login_Btn);
        run(1500);
        assertEquals(activity.getString(R.string.invalid_password), label(fields(activity).get(1)));
        type(activity, "ewa@example.com", "Haslo456");
        click(activity, R.id.login_and_register_login_Btn);
        run(1500);
        assertTrue(top(activity) instanceof AccountMenuFragment);
        // The default of true makes this check fail when user_activated was never written, so a
        // not-activated account must both reach the account menu and store false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("user_activated", true));
    }

    @Test
    public void registersInTwoStepsAndSeesRegistrationFinished() throws Exception {
        String email = fresh();
        register(email);
        assertTrue(top(activity) instanceof RegistrationFinishedFragment);
        click(activity, R.id.registration_finished_ok_Btn);
        assertTrue(top(activity) instanceof AccountMenuFragment);
        // Finishing registration empties the back stack and shows the not-activated banner, and a
        // direct server login with the same e-mail and password must answer with error 25.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(top(activity).getView().findViewById(R.id.user_not_activated_LL).isShown());
        assertTrue(server("login", "identifier", email, "password", "Abc123").contains("\"error\":25"));
    }

    @Test
    public void resendsTheActivationLinkAndSeesTheAccountActivated() throws Exception {
        String email = fresh();
        register(email);
        click(activity, R.id.registration_finished_ok_Btn);
        click(activity, R.id.resend_activation_link);
        run(1500);
        assertEquals(activity.getString(R.string.activation_link_sent), ShadowToast.getTextOfLatestToast());
        server("activate", "identifier", email); // the link in the e-mail
        // Two taps on the action-bar icon are followed by a run, after which user_activated must
        // be true; the default of false makes the check fail if the flag was never written.
        activity.findViewById(R.id.action_bar_wszystko_icon_IV).performClick();
        activity.findViewById(R.id.action_bar_wszystko_icon_IV).performClick();
        run(2000);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("user_activated", false));
        activity.onBackPressed(); // the profile screen opens by itself: the profile lacks gender and birth date
        run(500);
        assertFalse(top(activity).getView().findViewById(R.id.user_not_activated_LL).isShown());
    }

    @Test
    public void forgotPasswordSendsTheMailOrAsksAgainForAnUnknownUser() {
        tap(activity, R.string.log_in);
        type(activity, "jan@example.com");
        tap(activity, R.string.forgot_password);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The address typed on the login screen is carried into the dialog's field.
        assertEquals("jan@example.com", ((EditText) dialog.findViewById(R.id.dialog_forgot_password_ET)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1500);
        assertEquals(activity.getString(R.string.forget_pass_mail_sent), ShadowToast.getTextOfLatestToast());
        tap(activity, R.string.forgot_password);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_forgot_password_ET)).setText("nobody-t9@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1500);
        // For an unknown user the toast says user_not_found, and a new forgot-password dialog is
        // showing rather than the one just confirmed, so the person can type the address again.
        assertEquals(activity.getString(R.string.user_not_found), ShadowToast.getTextOfLatestToast());
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void logsInWithFacebook() {
        facebookWith("fb-token-ola");
        assertTrue(top(activity) instanceof AccountMenuFragment);
        assertNotNull(text(top(activity).getView(), "Ola Wiśniewska"));
        assertEquals("facebook", loginType());
    }

    @Test
    public void editsTheProfile() throws Exception {
        logIn(activity, account("Kasia"), "Haslo12");
        tap(activity, R.string.profile);
        run(1500);
        // Field 0 of the profile screen holds the name; after saving, the account menu shows the
        // new name, and the reopened profile loads it back.
        assertEquals("Kasia", fields(activity).get(0).getText().toString());
        type(activity, "Katarzyna");
        click(activity, R.id.btn_profile_save);
        run(1500);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof AccountMenuFragment);
        assertNotNull(text(top(activity).getView(), "Katarzyna"));
        tap(activity, R.string.profile);
        run(1500);
        assertEquals("Katarzyna", fields(activity).get(0).getText().toString());
    }

    @Test
    public void myCategoriesLoadTickAndSaveOnBackOrPause() throws Exception {
        logIn(activity, account("Kasia"), "Haslo12");
        tap(activity, R.string.my_categories);
        run(2000);
        // Back from the category list saves the tick, so after reopening and a run Clothes shows
        // ticked and Home does not.
        tap(activity, "Clothes");
        activity.onBackPressed();
        run(1500);
        tap(activity, R.string.my_categories);
        run(2000);
        assertTrue(ticked("Clothes"));
        assertFalse(ticked("Home"));
        tap(activity, "Home");
        // This time the save comes from pausing: Home is ticked, the activity is paused and
        // resumed, and only then does back leave the list, after which both categories must show
        // ticked.
        controller.pause();
        run(1500);
        controller.resume();
        activity.onBackPressed();
        run(500);
        tap(activity, R.string.my_categories);
        run(2000);
        assertTrue(ticked("Clothes"));
        assertTrue(ticked("Home"));
    }

    private boolean ticked(String category) {
        // Climbs from the category's label through its parents to the first view whose subtree
        // holds the check image, and reports whether that image is shown; it assumes such an
        // ancestor exists.
        android.view.View row = text(top(activity).getView(), category);
        while (row.findViewById(R.id.category_item_status_checked_IV) == null) row = (android.view.View) row.getParent();
        return row.findViewById(R.id.category_item_status_checked_IV).isShown();
    }

    @Test
    public void logsOut() {
        logIn(activity, "jan@example.com", "Tajne123");
        tap(activity, R.string.logout);
        run(1500);
        assertNotNull(text(top(activity).getView(), activity.getString(R.string.log_in)));
        assertEquals("not_logged_in", loginType());
    }

    // ---------------------------------------------------------------- faults

    @Test
    public void registeringATakenEmailReturnsToStepOneWithTheEmailMarked() {
        register("jan@example.com");
        // A taken address sends the flow back to LoginAndRegisterFragment, with
        // email_already_exists under the first field and the address still in it.
        assertTrue(top(activity) instanceof LoginAndRegisterFragment);
        assertEquals(activity.getString(R.string.email_already_exists), label(fields(activity).get(0)));
        assertEquals("jan@example.com", fields(activity).get(0).getText().toString());
    }

    @Test
    public void theSessionStateIsTheSameForTheMenuAndTheNextStart() {
        logIn(activity, "jan@example.com", "Tajne123");
        // A second MainActivity reads the same preferences the login wrote, and this is how the
        // test makes the next start.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        assertFalse(side(activity).isOpen()); // an e-mail user is logged in
        // The icon opens the side menu so logout can be tapped; a Facebook login and logout then
        // leave a logged-out Facebook state for the start below.
        activity.findViewById(R.id.action_bar_wszystko_icon_IV).performClick();
        tap(activity, R.string.logout);
        run(1500);
        facebookWith("fb-token-ola");
        tap(activity, R.string.logout);
        run(1500);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(side(activity).isOpen()); // a logged-out Facebook user is logged out
    }
}
