/*
 * Base activity that shows the app-wide beacon connection state in the action bar and a warning
 * panel when internet, Bluetooth or location is off, and that shows advert dialogs stored in the
 * database. onCreate loads the icon animation and registers the activity with MyApplication as a
 * connection-state listener and as activity host. onResume replays the current state, sets the
 * host again and re-shows the stored adverts, and onDestroy unregisters the listener. Adverts are
 * saved through the database adapter and shown through MyApplication, both keyed by position.
 * Subclasses call setupActionBar to move the state display onto the custom action bar icon.
 */
package com.talronor.wszystko.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronor.wszystko.ConnectionState;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.beacon.BeaconMessage;
import com.talronor.wszystko.beaconmodel.DialogState;
import com.talronor.wszystko.data.DatabaseAdapter;
import com.talronor.wszystko.listeners.ConnectionStateListener;

import java.util.ArrayList;
import java.util.List;

public class BeaconActivity extends AppCompatActivity implements ConnectionStateListener {

    /**
     * Loaded in onCreate before the activity registers as a listener, so state callbacks find it
     * set. Every state branch starts or stops this one shared drawable.
     */
    AnimationDrawable animation;
    /**
     * Stays null until setupActionBar runs. onConnectionStateChanged uses the null check to choose
     * between the custom icon and getSupportActionBar().
     */
    protected ImageView actionBarWszystkoIcon = null;
    protected TextView actionBarTitle = null;
    protected ImageView actionBarBackIcon = null;

    /**
     * Splits the raw message into a BeaconMessage title and description. An empty description
     * gives a dialog with only a title and an OK button. The dialog cannot be cancelled, so OK is
     * the only way to close it, and OK removes the stored advert for this position.
     */
    private AlertDialog buildAdvertDialog(final Context context, String message, final int position) {
        BeaconMessage beaconMessage = new BeaconMessage(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(beaconMessage.getTitle());
        if (!beaconMessage.getDescription().equals("")) {
            TextView descTextView = (TextView) getLayoutInflater().inflate(R.layout.dialog_advert_url_message_tv, null);
            SpannableString description = new SpannableString(beaconMessage.getDescription());
            // Turns web URLs into link spans. The LinkMovementMethod set below makes those spans
            // respond to taps.
            Linkify.addLinks(description, Linkify.WEB_URLS);
            descTextView.setText(description);
            descTextView.setMovementMethod(LinkMovementMethod.getInstance());
            builder.setView(descTextView);
        }
        builder.setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        removeAdvertDialog(position);
                    }
                });

        return builder.create();
    }

    /**
     * True only when MyApplication reports the BLE feature and the default adapter is enabled.
     * Because of short-circuit evaluation, the adapter is not queried on devices without BLE.
     */
    public static boolean isBluetoothAndAppReady(Application app) {
        if (((MyApplication) app).hasBleFeature() && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Counts as available only when there is an active network that is both available and
     * connected. Any exception is logged and reported as no internet.
     */
    public static boolean isInternetAvailable(Context c) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
                return true;
            }

        } catch (Exception e) {
            Log.v("connectivity", e.toString());
        }
        return false;
    }

    /**
     * Deletes the stored record first and then dismisses the shown dialog for the same position.
     * Without a database adapter, neither step happens.
     */
    private void removeAdvertDialog(final int position) {
        if (((MyApplication) getApplication()).getDatabaseAdapter() != null) {
            ((MyApplication) getApplication()).getDatabaseAdapter().deleteDialog(position);
            ((MyApplication) getApplication()).dismissDialog(position);
        }
    }

    /**
     * From KitKat on, LOCATION_MODE is read. A missing setting counts as disabled, and any mode
     * other than OFF counts as enabled. On older versions, a null or empty allowed-providers
     * string counts as disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean locationEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                locationEnabled = false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                locationEnabled = false;
            }
        }
        return locationEnabled;
    }

    private List getStoredDialogs() {
        DatabaseAdapter database = ((MyApplication) getApplication()).getDatabaseAdapter();
        // A missing database adapter yields an empty list. The caller also checks for null.
        return database == null ? new ArrayList() : database.getDialogs();
    }

    /**
     * With nothing stored, it returns without touching dialogs already on screen. Otherwise it
     * dismisses all of them first, so that re-showing on every onResume does not stack copies.
     * Each stored DialogState is rebuilt into a dialog with its saved message and position.
     */
    private void showAdvertDialogs() {
        List dialogs = getStoredDialogs();
        if (dialogs == null || dialogs.isEmpty()) {
            return;
        }
        ((MyApplication) getApplication()).dismissAllDialogs();

        for (int i = 0; i < dialogs.size(); i++) {
            ((MyApplication) getApplication()).showDialog(
                    buildAdvertDialog(this, ((DialogState) dialogs.get(i)).getMessage(), ((DialogState) dialogs.get(i)).getPosition()),
                    ((DialogState) dialogs.get(i)).getMessage(),
                    ((DialogState) dialogs.get(i)).getPosition());
        }
    }

    @Override
    public void onConnectionStateChanged(final ConnectionState state) {
        // Callbacks may arrive off the UI thread, so each branch posts its view changes through
        // runOnUiThread. Until setupActionBar has set actionBarWszystkoIcon, the branches go
        // through getSupportActionBar() instead.
        switch (state) {
            // CART_FINALIZED and CONNECTED both restore the default icon, stop the animation and
            // hide the warning panel.
            case CART_FINALIZED:
            case CONNECTED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (actionBarWszystkoIcon != null) {
                            actionBarWszystkoIcon.setImageResource(R.drawable.icon_default);
                            findViewById(R.id.action_bar_beacon_warning_icon_IV).setVisibility(View.GONE);
                            animation.stop();
                        } else {
                            getSupportActionBar().setIcon(R.drawable.icon_default);
                            animation.stop();
                        }
                        dismissWarning(null);
                    }
                });
                break;
            // Shows the animation drawable as the icon and starts it.
            case CONNECTING:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (actionBarWszystkoIcon != null) {
                            actionBarWszystkoIcon.setImageDrawable(animation);
                            findViewById(R.id.action_bar_beacon_warning_icon_IV).setVisibility(View.GONE);
                            animation.start();
                        } else {
                            getSupportActionBar().setIcon(animation);
                            animation.start();
                        }
                    }
                });
                break;
            case BEACONS_IN_RANGE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null-checked because layouts without the custom action bar have no
                        // Bluetooth icon view.
                        View bluetoothIconView = findViewById(R.id.action_bar_beacon_bluetooth_icon_IV);
                        if (bluetoothIconView != null) {
                            bluetoothIconView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case BEACONS_NOT_IN_RANGE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View bluetoothIconView = findViewById(R.id.action_bar_beacon_bluetooth_icon_IV);
                        if (bluetoothIconView != null) {
                            bluetoothIconView.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            // Any other state: if the custom icon is visible, the warning icon is shown beside it.
            // Otherwise the error icon resource is passed to getSupportActionBar().
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setupActionBar leaves the custom icon GONE, so after it runs this branch
                        // also goes to getSupportActionBar().setIcon unless a subclass makes the
                        // icon visible.
                        if (actionBarWszystkoIcon != null && actionBarWszystkoIcon.getVisibility() == View.VISIBLE) {
                            actionBarWszystkoIcon.setImageResource(R.drawable.icon_default);
                            findViewById(R.id.action_bar_beacon_warning_icon_IV).setVisibility(View.VISIBLE);
                            animation.stop();
                        } else {
                            getSupportActionBar().setIcon(R.drawable.icon_error);
                            animation.stop();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Does nothing with the message. Subclasses can override it.
     */
    public void onDebugMessage(String message) {
    }

    /**
     * Shows a dialog saying the offer is no longer valid. Tapping OK finishes the activity unless
     * it is a MainActivity, which stays open.
     */
    public void showOfferNotValid(final Integer offerId) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.offer_not_valid)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (!(BeaconActivity.this instanceof MainActivity)) {
                                    BeaconActivity.this.finish();
                                }
                            }
                        })
                .create()
                .show();
        // show() does not block, so the history record for offerId is deleted as soon as the
        // dialog appears, before the user taps OK.
        getWszystkoApp().getDatabaseAdapter().deleteHistory(offerId);
    }


    /**
     * Shows the advert only when a database adapter exists and saveDialog does not return -1.
     */
    public void showAdvertIfValid(String message, int position) {
        if (((MyApplication) getApplication()).getDatabaseAdapter() != null) {
            if (((MyApplication) getApplication()).getDatabaseAdapter().saveDialog(message, position) != -1) {
                ((MyApplication) getApplication()).showDialog(buildAdvertDialog(BeaconActivity.this, message, position), message, position);
            }
        }
    }

    /**
     * Shows a title and message whose OK button simply cancels the dialog.
     */
    public void showMessage(String title, String mess) {
        showDialog(title, mess, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so only the neutral button closes it. A null or empty
     * message gives a dialog with just a title.
     */
    public void showDialog(String title, String mess, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        if (mess != null && !mess.equals("")) {
            builder.setMessage(mess);
        }
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, onClickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Takes a View so it fits the android:onClick handler signature; the view is not used. It
     * opens the system location settings.
     */
    public void changeLocationSettings(View v) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Does nothing when the current layout has no warning panel. The connection-state handler
     * calls it with a null view.
     */
    public void dismissWarning(View v) {
        View warningView = findViewById(R.id.warning_layout);
        if (warningView != null) {
            warningView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the system to enable Bluetooth only when the default adapter is off, using request code
     * 1.
     */
    public void enableBluetooth(View v) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    /**
     * Returns whether every required service is available. All three services are checked
     * regardless of which are required, and those results drive which rows and links appear.
     * Example: location is required and off while internet and Bluetooth are on, so allOk is
     * false. The internet row is hidden, and the Bluetooth or location row shows location_disabled
     * with only the enable-location link. The panel and the requirements text become visible.
     */
    public boolean updateWarnings(
            boolean internetRequired,
            boolean bluetoothRequired,
            boolean locationRequired,
            boolean showCloseButton) {

        if (showCloseButton) {
            findViewById(R.id.warning_close_button).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the close button's space in the layout.
            findViewById(R.id.warning_close_button).setVisibility(View.INVISIBLE);
        }


        View warningLayout = findViewById(R.id.warning_layout);
        LinearLayout noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_LL);
        LinearLayout noBtOrLocationLayout = (LinearLayout) findViewById(R.id.no_bt_or_location_LL);
        TextView noBtOrLocationText = (TextView) findViewById(R.id.no_bt_or_location_TV);
        TextView requirementsDescription = (TextView) findViewById(R.id.requirements_description);
        TextView enableBtText = (TextView) findViewById(R.id.enable_bt_tv);
        TextView enableLocationText = (TextView) findViewById(R.id.enable_location_tv);

        boolean internetOk = isInternetAvailable(this);
        boolean bluetoothOk = isBluetoothAndAppReady(getApplication());
        boolean locationOk = isLocationEnabled(this);
        boolean allOk = true;

        if (internetRequired && !internetOk) {
            allOk = false;
        }

        if (bluetoothRequired && !bluetoothOk) {
            allOk = false;
        }

        if (locationRequired && !locationOk) {
            allOk = false;
        }

        // The fast path applies only while the panel is visible. When the panel is already hidden,
        // the else branch still runs and resets each row even when all three services are on.
        if (internetOk && bluetoothOk && locationOk && warningLayout.getVisibility() == View.VISIBLE) {
            warningLayout.setVisibility(View.GONE);
            allOk = true;
        } else {

            if (!internetOk) {
                noInternetLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.warining_common_LL).setVisibility(View.GONE);
            } else {
                noInternetLayout.setVisibility(View.GONE);
            }

            // The row is hidden first, and the branches below show it again only when Bluetooth or
            // location is off.
            noBtOrLocationLayout.setVisibility(View.GONE);

            if (!bluetoothOk && !locationOk) {
                noBtOrLocationText.setText(getString(R.string.bluetooth_and_location_disabled));
                noBtOrLocationLayout.setVisibility(View.VISIBLE);
                enableLocationText.setVisibility(View.VISIBLE);
                enableBtText.setVisibility(View.VISIBLE);
            } else if (!bluetoothOk) {
                noBtOrLocationText.setText(getString(R.string.bluetooth_disabled));
                noBtOrLocationLayout.setVisibility(View.VISIBLE);
                enableBtText.setVisibility(View.VISIBLE);
                enableLocationText.setVisibility(View.GONE);
            } else if (!locationOk) {
                noBtOrLocationText.setText(getString(R.string.location_disabled));
                noBtOrLocationLayout.setVisibility(View.VISIBLE);
                enableLocationText.setVisibility(View.VISIBLE);
                enableBtText.setVisibility(View.GONE);
            } else {
                enableBtText.setVisibility(View.GONE);
                enableLocationText.setVisibility(View.GONE);
            }

            // A service that is off but not required still gets its row set above, but the panel
            // is hidden. For example, Bluetooth off with only internet required gives allOk true
            // and no panel.
            if (!allOk) {
                warningLayout.setVisibility(View.VISIBLE);
                requirementsDescription.setVisibility(View.VISIBLE);
            } else {
                warningLayout.setVisibility(View.GONE);
                requirementsDescription.setVisibility(View.GONE);
            }
        }
        return allOk;
    }

    /**
     * Uses the filter field's window token, so nothing happens in layouts that lack that field.
     */
    protected void hideKeyboard() {
        EditText searchETV = (EditText) findViewById(R.id.action_bar_filter_ET);
        if (searchETV != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchETV.getWindowToken(), 0);
        }
    }

    /**
     * Clears focus from both search fields, then moves focus to the dummy_focus view if the layout
     * has one, and only then hides the keyboard.
     */
    protected void clearFocusAndHideKeyboard() {
        EditText searchETV = (EditText) findViewById(R.id.action_bar_filter_ET);
        if (searchETV != null) {
            searchETV.clearFocus();
        }
        View mapSearchView = findViewById(R.id.action_bar_map_search_ACTV);
        if (mapSearchView != null) {
            mapSearchView.clearFocus();
        }
        View focusView = findViewById(R.id.dummy_focus);
        if (focusView != null) {
            focusView.requestFocus();
        }
        hideKeyboard();
    }

    /**
     * Inflates the shared action bar layout with the icon, cart, filter and map search hidden. The
     * back icon finishes the activity. Once this has run, state changes update the custom icon
     * rather than going through getSupportActionBar().
     */
    protected void setupActionBar() {
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_layout);
        actionBarWszystkoIcon = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_wszystko_icon_IV);
        actionBarWszystkoIcon.setVisibility(View.GONE);

        getSupportActionBar().getCustomView().findViewById(R.id.action_bar_cart_icon_RL).setVisibility(View.GONE);
        getSupportActionBar().getCustomView().findViewById(R.id.action_bar_filter_ET).setVisibility(View.GONE);
        getSupportActionBar().getCustomView().findViewById(R.id.action_bar_map_search_ACTV).setVisibility(View.GONE);

        actionBarBackIcon = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_wszystko_back_icon_IV);
        actionBarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        actionBarBackIcon.setVisibility(View.VISIBLE);

        actionBarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_wszystko_title_TV);
        actionBarTitle.setText("");
        actionBarTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Shortcut for casting the application to MyApplication.
     */
    public MyApplication getWszystkoApp() {
        return (MyApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before addListener, so a state callback that arrives right after registration finds
        // the animation ready.
        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.icon_anim);
        ((MyApplication) getApplication()).addListener(this);
        ((MyApplication) getApplication()).setActivityHost(this);
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Replays the current state on each resume, including the first one after setupActionBar,
        // so the action bar always reflects it.
        onConnectionStateChanged(((MyApplication) getApplicationContext()).getConnectionState());
        super.onResume();
        ((MyApplication) getApplication()).setActivityHost(this);
        // Runs after the host is set again. Stored adverts are dismissed and rebuilt on every
        // resume.
        showAdvertDialogs();
    }

    /**
     * Does nothing when the layout has no warning panel.
     */
    protected void showWarning() {
        View warningLayout = findViewById(R.id.warning_layout);
        if (warningLayout != null) {
            warningLayout.setVisibility(View.VISIBLE);
        }
    }
}
