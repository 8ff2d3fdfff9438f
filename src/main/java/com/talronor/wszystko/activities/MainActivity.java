/*
 * Hosts the main screen: a three-page ViewPager driven by action bar tabs, a sliding side menu
 * whose pages are fragments kept on the support back stack, and a custom action bar with a filter
 * field, a map search field and a cart badge. Network request callbacks for login, logout,
 * profile, geocoding, coordinates and saving categories all arrive here and are routed to the map
 * page, the top menu fragment or shared preferences. onCreate must run before any request
 * callback, because it creates progressDialog, sessionManager and the pager those callbacks use.
 * The action bar views exist only after onCreateOptionsMenu, so the methods that touch them check
 * for null first.
 */
package com.talronor.wszystko.activities;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.beacon.ServiceRepeater;
import com.talronor.wszystko.listeners.ConnectionStateListener;
import com.talronor.wszystko.ConnectionState;
import com.talronor.wszystko.activities.menu.AccountMenuFragment;
import com.talronor.wszystko.activities.menu.BaseMenuFragment;
import com.talronor.wszystko.activities.menu.CategoriesMenuFragment;
import com.talronor.wszystko.activities.menu.FaqFragment;
import com.talronor.wszystko.activities.menu.HelpFragment;
import com.talronor.wszystko.activities.menu.LoginAndRegisterFragment;
import com.talronor.wszystko.activities.menu.EmailLoginFragment;
import com.talronor.wszystko.activities.menu.LoginTestFragment;
import com.talronor.wszystko.activities.menu.AboutMenuFragment;
import com.talronor.wszystko.activities.menu.MenuAction;
import com.talronor.wszystko.activities.menu.MenuListener;
import com.talronor.wszystko.activities.menu.ProfileFragment;
import com.talronor.wszystko.activities.menu.RegistrationFinishedFragment;
import com.talronor.wszystko.activities.menu.RegistrationSecondPartFragment;
import com.talronor.wszystko.activities.menu.TermsFragment;
import com.talronor.wszystko.activities.menu.widget.SideMenu;
import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.net.ApiClient;
import com.talronor.wszystko.net.task.CoordinatesListener;
import com.talronor.wszystko.net.task.CoordinatesRequest;
import com.talronor.wszystko.net.task.GeocodeListener;
import com.talronor.wszystko.net.task.LoginListener;
import com.talronor.wszystko.net.task.LoginRequest;
import com.talronor.wszystko.net.task.LogoutListener;
import com.talronor.wszystko.net.task.LogoutRequest;
import com.talronor.wszystko.net.task.ProfileRequest;
import com.talronor.wszystko.net.task.SaveProfileListener;
import com.talronor.wszystko.net.task.SaveProfileRequest;
import com.talronor.wszystko.network.requests.SearchListener;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.ProfileResponse;
import com.talronor.wszystko.session.LoggedInType;
import com.talronor.wszystko.session.SessionListener;
import com.talronor.wszystko.session.SessionManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BeaconActivity implements MenuListener, ConnectionStateListener,
		SearchListener, LoginListener, LogoutListener, SaveProfileListener,
		GeocodeListener, CoordinatesListener ,SessionListener{

	/**
	 * Set false in onCreate and when request code 1 returns; while true, onResume defers the Play
	 * services check.
	 */
	boolean activityVisible;
	/**
	 * Set once a Bluetooth or Bluetooth LE warning has been shown, so the warning is not shown
	 * again on later resumes.
	 */
	boolean bluetoothDialogVisible;
	/**
	 * Records that onResume skipped the Play services check, so onActivityResult can run it when
	 * request code 1 returns RESULT_OK.
	 */
	private boolean playServicesCheckHeld;
	/**
	 * Set by showPlayServicesErrorDialog; while true, onResume does not check Play services again.
	 */
	boolean playServicesDialogVisible;

	/**
	 * Stays null unless the device supports both Bluetooth and BLE; onDestroy unregisters it only
	 * when it is non-null.
	 */
	private BroadcastReceiver stateReceiver;
	SideMenu slidingMenu;

	/**
	 * Cleared when the connection returns to CONNECTED and when the user dismisses the warning.
	 */
	boolean warningVisible = false;
	EditText filterEditText;
	AutoCompleteTextView mapSearchView;
	ImageView searchClearIcon;
	MainPagerAdapter pagerAdapter;
	ViewPager pager;
	SharedPreferences preferences;
    private SessionManager sessionManager;

	/**
	 * Progress dialog showed by searching in e.g tab maps
	 */
	public ProgressDialog progressDialog;

	/**
	 * Action bar icon and layout for product in the cart
	 */
	ImageView cartIcon;
	/**
	 * Its text holds the last count shown, which updateCartBadge reads back as the previous value.
	 */
	TextView cartNumber;
	RelativeLayout cartLayout;

	/**
	 * addMenuFragment names each back stack entry after its MenuAction, so the entry at count - 1
	 * identifies the menu page on top.
	 */
	private int getBackStackCount() {
		return getSupportFragmentManager().getBackStackEntryCount();
	}

	private BroadcastReceiver createStateReceiver() {
		return new LocationStateReceiver(this);
	}

	/**
	 * Returns true only when Play services reports SUCCESS. For a recoverable error it shows
	 * Google's own dialog (request code 2). Otherwise it shows a non-cancelable notice whose
	 * button goes to ExitConfirmListener.
	 */
	private boolean checkPlayServices() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// If Google Play services is not available
		if (resultCode != ConnectionResult.SUCCESS) {
			// Get the error dialog from Google Play services
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				showPlayServicesErrorDialog(resultCode);
			} else {
				showDialog(
						getString(R.string.main_activity_no_google_play_services_support_title),
						getString(R.string.main_activity_no_google_play_services_support_message),
						getString(R.string.ok));
			}
			return false;
		}
		return true;
	}

	/**
	 * Called from onCreateOptionsMenu, so until the menu is first created these action bar fields
	 * are null. submitSearchText, clearMapSearch and updateCartBadge check for that.
	 */
	private void setupMainActionBar() {
		// setDisplayOptions with one flag replaces every other display option, so only the custom
		// view from action_bar_layout is shown.
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_layout);

		actionBarWszystkoIcon = (ImageView) findViewById(R.id.action_bar_wszystko_icon_IV);
		cartIcon = (ImageView) findViewById(R.id.action_bar_cart_icon_IV);
		cartNumber = (TextView) findViewById(R.id.action_bar_cart_number_TV);
		cartLayout = (RelativeLayout) findViewById(R.id.action_bar_cart_icon_RL);

		// visible by default
		filterEditText = (EditText) findViewById(R.id.action_bar_filter_ET);
		filterEditText.setVisibility(View.VISIBLE);

		searchClearIcon = (ImageView) findViewById(R.id.action_bar_search_clear_IV);
		// Clearing the search is handled by a listener object that receives this activity.
		searchClearIcon.setOnClickListener(new SearchClearListener(this));

		// if layout contains menu button
		View menuIcon = findViewById(R.id.action_bar_open_menu_icon);
		if (menuIcon != null)
			menuIcon.setVisibility(View.VISIBLE);

		// hidden by default
		mapSearchView = (AutoCompleteTextView) findViewById(R.id.action_bar_map_search_ACTV);
		mapSearchView.setVisibility(View.GONE);
		mapSearchView.setAdapter(new SearchSuggestionAdapter(this, this,
						R.layout.autocomplete_item));
		mapSearchView
				.setOnEditorActionListener(new SearchEditorActionListener(this));
		mapSearchView
				.setOnItemClickListener(new SearchResultClickListener(this));
		mapSearchView
				.addTextChangedListener(new SearchTextWatcher(this));

		actionBarWszystkoIcon
				.setOnClickListener(new MenuToggleListener(this));

		filterEditText
				.setOnEditorActionListener(new KeyboardDoneListener(this));
		filterEditText
				.addTextChangedListener(new FilterTextWatcher(this));

		// All the action bar listeners take this activity, so their work goes through its public
		// methods such as submitSearchText and clearMapSearch.
		cartLayout.setOnClickListener(new CartButtonClickListener(this));

		// Applies the current connection state now that the action bar exists, since a change
		// reported earlier may have found no views to update.
		onConnectionStateChanged(((MyApplication) getApplicationContext()).getConnectionState());
	}

	/**
	 * The MenuAction name is both the fragment tag and the back stack entry name.
	 * onMenuActionWithArgs, onLoginStart and onLoginResponse rely on this to find the top menu
	 * fragment. If a fragment with that tag already exists, the call does nothing, so a repeated
	 * tap does not stack a second copy.
	 */
	private void addMenuFragment(Fragment f, MenuAction menuAction) {
		if (getSupportFragmentManager().findFragmentByTag(menuAction.name()) == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The four animations are enter, exit, pop-enter and pop-exit, so going back slides
			// the other way.
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);
			transaction.replace(R.id.menu_fragment_container, f, menuAction.name());
			transaction.addToBackStack(menuAction.name());
			transaction.commit();
		}
	}

	/**
	 * Displays an alert dialog with the given text and title
	 * 
	 * @param title
	 * @param message
	 */
	private void showDialog(String title, String message, String buttonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNeutralButton(buttonText, new ExitConfirmListener(this));

		AlertDialog notifyDialog = builder.create();
		notifyDialog.show();
	}

	private void showPlayServicesErrorDialog(int errorCode) {
		// Request code 2 ties the dialog to onActivityResult, which finishes the activity if the
		// user cancels it.
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 2);
		errorDialog.show();
		playServicesDialogVisible = true;
	}

	/**
	 * Does blocking network I/O on the calling thread. Returns an empty list if the URL or the
	 * connection fails, or if the body is not JSON with a "predictions" array. If a later entry is malformed,
	 * the descriptions read so far are returned.
	 */
	ArrayList fetchPlacePredictions(String input) {
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			StringBuilder sb = new StringBuilder(getString(R.string.places_url));
			sb.append("?key=YOUR_PLACES_API_KEY");
			// URLEncoder escapes the user's text for the query string; for example "Main St" is
			// sent as "Main+St".
			sb.append("&input=" + URLEncoder.encode(input, "utf8"));

			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Reads the body in chunks of up to 1024 chars and appends only the count actually
			// read, so the last partial chunk adds no stale characters.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			Log.e("MainActivity", "Error processing Places API URL", e);
			return new ArrayList();
		} catch (IOException e) {
			Log.e("MainActivity", "Error connecting to Places API", e);
			return new ArrayList();
		} finally {
			// The finally block also runs on the early returns in the catch blocks, so the
			// connection is closed on every path.
			if (conn != null) {
				conn.disconnect();
			}
		}

		// If the body is not valid JSON, or has no predictions array, this empty list is what gets
		// returned.
		ArrayList resultList = new ArrayList();
		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			// Extract the Place descriptions from the results
			resultList = new ArrayList(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
				resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
			}
		} catch (JSONException e) {
			Log.e("Main activity", "Cannot process JSON results", e);
		}
		return resultList;
	}

	@Override
	public void onProfile(ProfileResponse pResponse) {
		if(pResponse != null) {
			if(pResponse.getErrorCode() == 17) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.old_version);
				builder.setPositiveButton(R.string.ok, new OldVersionPositiveListener(this));
				builder.setNegativeButton(R.string.dismiss, new FinishActivityListener(this));

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}
	@Override
	public void onResponse(BaseResponse response) {

	}
	/**
	 * Records the state on the application, which shows it here through onConnectionStateChanged.
	 */
	public void setConnectionState(ConnectionState connectionState) {
		((MyApplication) getApplication()).setConnectionState(connectionState);
	}

	/**
	 * ERROR and CONNECTED update the warning views through runOnUiThread, so the callback can
	 * safely arrive on another thread. CONNECTED also clears warningVisible. Any other state does
	 * only what the superclass does.
	 */
	@Override
	public void onConnectionStateChanged(ConnectionState connectionState) {
		super.onConnectionStateChanged(connectionState);

		// possible blind spot - if connection state changes before
		// onCreate() and
		// warning_layout can't be set...
		final View warningLayout = findViewById(R.id.warning_layout);
		// Before setContentView, or in a layout without a warning area, there is nothing to
		// update.
		if (warningLayout == null)
			return;

		final View warningLL = warningLayout
				.findViewById(R.id.warining_common_LL);
		final View noInetLL = warningLayout.findViewById(R.id.no_internet_LL);

		switch (connectionState) {
		case ERROR:
			runOnUiThread(new ErrorStateUpdater(this, warningLayout,
					warningLL, connectionState, noInetLL));
			break;
		case CONNECTED:
			warningVisible = false;
			// CONNECTED falls through to default, which only breaks.
			runOnUiThread(new HideViewsTask(this, warningLL, warningLayout));
		default:
			break;
		}
	}

	@Override
	public void onLocation(LatLng latlng) {
		// Only the map page (index 1) clears its results and asks for places near the coordinates.
		// The progress dialog shown in onGeocodeStart is dismissed on every path. A null location or a
		// missing fragment shows the no-results message.
		Fragment targetFragment = pagerAdapter.getFragment(pager.getCurrentItem());
		if (targetFragment != null && latlng != null) {
			if(pager.getCurrentItem() == 1) {
				((MapFragment) targetFragment).clearResults();
				// The request is given this activity as its listener.
				new CoordinatesRequest(getApplicationContext(), this,
						latlng.latitude, latlng.longitude).start();
			}

			// The dialog is dismissed whether or not the current page was the map, so it never
			// stays on screen after a geocode.
			progressDialog.dismiss();
		} else {
			progressDialog.dismiss();
			showMessage("", getString(R.string.map_search_no_results));
		}
	}

	/**
	 * Results go to page 1, the map, whichever page is showing. A null or empty list shows the
	 * map's empty state and a no-results message.
	 */
	@Override
	public void onResult(List response) {
		if (response != null && !response.isEmpty()) {
			Fragment fragment = pagerAdapter.getFragment(1);
			if (fragment instanceof MapFragment) {
				((MapFragment) fragment).showResults(response);
			}
		} else {
			Fragment fragment = pagerAdapter.getFragment(1);
			if (fragment instanceof MapFragment) {
				((MapFragment) fragment).showNoResults();
			}
			showMessage("", getString(R.string.map_search_no_results));
		}
	}

	@Override
	public boolean onMenuAction(MenuAction action) {
		return onMenuActionWithArgs(action, null);
	}

	@Override
	public boolean onMenuActionWithArgs(MenuAction action, Bundle arguments) {
		boolean result = true;

		// forward to fragments
		switch (action) {
		case Facebook:
			break;
		case StandardLogin:
			break;
		case LoginOptionSelected:
		{
			// commit() writes synchronously, so the flag is stored before LoginAndRegisterFragment
			// is created; login stores true and registration false. The two actions use different
			// tags, so each opens its own copy of the fragment.
			SharedPreferences.Editor edit = getSharedPreferences("session_preferences", MODE_PRIVATE).edit();
			edit.putBoolean("login_mode_option_selected_key", true);
			edit.commit();
			addMenuFragment(new LoginAndRegisterFragment(), action);
			break;
		}
		case RegisterOptionSelected:
		{
			SharedPreferences.Editor edit = getSharedPreferences("session_preferences", MODE_PRIVATE).edit();
			edit.putBoolean("login_mode_option_selected_key", false);
			edit.commit();
			addMenuFragment(new LoginAndRegisterFragment(), action);
			break;
		}
		case Profile:
			// Profile and MyCategories open only when the internet is available; without it the
			// menu just closes.
			if(isInternetAvailable(this)) {
				ProfileFragment profile = new ProfileFragment();
				addMenuFragment(profile, action);
			} else {
				slidingMenu.close();
			}
			break;

		case Logout:
			// The Facebook session is ended at once, without waiting for the server. The stored
			// session is cleared later, in onLogoutResponse.
			new LogoutRequest(this, this).start();
			LoginManager.getInstance().logOut();
			break;

		case MyCategories:
			if(isInternetAvailable(this)) {
				CategoriesMenuFragment categories = new CategoriesMenuFragment();
				addMenuFragment(categories, action);
			} else {
				slidingMenu.close();
			}
			break;

		case Login_Test:
		{
			LoginTestFragment loginTest = new LoginTestFragment();
			addMenuFragment(loginTest, action);
			break;
		}
		case Login:
			EmailLoginFragment login = new EmailLoginFragment();
			addMenuFragment(login, action);
			break;
		case ContinueRegistration:
			// The second registration step needs the data gathered in the first, passed as
			// arguments.
			if(arguments != null) {
				RegistrationSecondPartFragment registration = new RegistrationSecondPartFragment();
				registration.setArguments(arguments);
				addMenuFragment(registration, action);
			} else return false;
			break;
		case FinishRegistration:
			Log.e("error", "count = " + String.valueOf(getBackStackCount()));
			RegistrationFinishedFragment finishedFragment = new RegistrationFinishedFragment();
			addMenuFragment(finishedFragment, action);
			break;
		case FacebookRegistration:
			// The Facebook result comes back through onActivityResult, which passes it to
			// sessionManager unless the request code is one handled earlier there.
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
			break;
		case FacebookLogin:
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
			break;
		case Guidance:
		{
			break;
		}
		case GuidanceList:
		{
			break;
		}
		case About:
			AboutMenuFragment about = new AboutMenuFragment();
			addMenuFragment(about, action);
			break;

		case Help:
			HelpFragment help = new HelpFragment();
			addMenuFragment(help, action);
			break;

		case FAQ:
			FaqFragment faq = new FaqFragment();
			addMenuFragment(faq, action);
			break;

		case Terms:
			TermsFragment terms = new TermsFragment();
			addMenuFragment(terms, action);
			break;

		case CloseMenu:
			slidingMenu.close();
			break;

		// The root AccountMenuFragment is added without addToBackStack, so a count below 1 means
		// the menu shows its first page, and Back closes the menu.
		case Back:
			hideKeyboard();
			if (getBackStackCount() < 1) {
				slidingMenu.close();
			} else {
				FragmentManager manager = getSupportFragmentManager();

				String fragmentName = manager.getBackStackEntryAt(getBackStackCount() - 1)
						.getName();
				// Leaving the registration-finished page pops every entry (null name with
				// POP_BACK_STACK_INCLUSIVE), so the user goes straight back to the root menu
				// rather than into the registration steps.
				if (fragmentName
						.equals(MenuAction.FinishRegistration.name()))
					getSupportFragmentManager().popBackStack(null,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				else {
					// popBackStack only queues the pop. The categories fragment can still be found
					// by tag in saveCategoryChanges, so its selection is saved as the page closes.
					getSupportFragmentManager().popBackStack();

					saveCategoryChanges();
				}

				// Because the pop is queued, the count and top entry read here are still those
				// from before it.
				if (getBackStackCount() > 0 && getSupportFragmentManager()
						.getBackStackEntryAt(getBackStackCount() - 1).getName()
						.equals(MenuAction.Main.name())) {
					onMenuAction(MenuAction.RefreshMainMenu);
				}
			}
			// Arguments passed along with Back are handed to the top menu fragment's restoreState.
			// That fragment is assumed to be a BaseMenuFragment.
			if (arguments != null) {
				int count = getBackStackCount();
				if (count > 0) {
					String fragmentName = getSupportFragmentManager()
							.getBackStackEntryAt(getBackStackCount() - 1).getName();
					BaseMenuFragment frag = (BaseMenuFragment) getSupportFragmentManager()
							.findFragmentByTag(fragmentName);
					frag.restoreState(arguments);
				}
			}
			break;

		case RefreshMainMenu:
			// Refreshes the root account menu only while the side menu is open. It is found by the
			// Main tag given to it in onCreate.
			if (slidingMenu.isOpen()) {
				AccountMenuFragment mainFragment = (AccountMenuFragment) getSupportFragmentManager()
						.findFragmentByTag(MenuAction.Main.toString());
				if (mainFragment != null)
					mainFragment.refreshMenu();
			}
			break;

		default:
			result = false;
			break;
		}

		// The result only decides whether the toast is shown; true is returned either way.
		if (result)
			return true;
		else {
			Toast.makeText(this, action.name(), Toast.LENGTH_SHORT)
					.show();
			return true;
		}
	}

	@Override
	public void onLogoutResponse(BaseResponse response) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		edit.putString("session_logged_in_type_key", LoggedInType.NOT_LOGGED_IN.getValue());
		edit.remove("session_logged_in_token_key");
		ApiClient.setSessionToken("");
		edit.remove("session_logged_in_fb_token_key");
		edit.remove("facebook_id");
		edit.remove("user_activated");
		edit.commit();
		onMenuAction(MenuAction.RefreshMainMenu);
	}

	/**
	 * Does nothing if the layout has no logo view; otherwise the change is posted to the UI
	 * thread.
	 */
	public void setLogoVisible(boolean visible) {
		View view = findViewById(R.id.main_layout_wszystko_logo);
		if (view == null)
			return;

		if (visible)
			runOnUiThread(new ShowViewRunnable(this, view));
		else
			runOnUiThread(new HideViewRunnable(this, view));
	}

	@Override
	public void onLoginResponse(BaseResponse response) {
		String menuAction = "";
		if (getBackStackCount() > 0)
			menuAction = getSupportFragmentManager()
					.getBackStackEntryAt(getBackStackCount() - 1).getName();
		if(menuAction.equals(MenuAction.RegisterOptionSelected.name()) || menuAction.equals(MenuAction.LoginOptionSelected.name())) {
			((LoginAndRegisterFragment) getSupportFragmentManager().findFragmentByTag(menuAction)).onLoginResponse(response);
		} else {
			// && binds tighter than ||: the method returns if the response is null, if the code is
			// none of 201, 200 and 0, if there is no JSON body, or if the body lacks sessionId.
			if(response == null || response.getErrorCode() != 201 && response.getErrorCode() != 200 && response.getErrorCode() != 0
					|| response.getJsonObject() == null  || !response.getJsonObject().has("sessionId"))
				return;

			try {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = preferences.edit();
				String type = preferences.getString("session_logged_in_type_key", LoggedInType.NOT_LOGGED_IN.getValue());
				// An existing login type such as a Facebook login is kept; only a user who is not
				// logged in is marked as EMAIL.
				if(type.equals(LoggedInType.NOT_LOGGED_IN.getValue())) {
					edit.putString("session_logged_in_type_key", LoggedInType.EMAIL.getValue());
				}

				String value = response.getJsonObject().getString("sessionId");
				edit.putString("session_logged_in_token_key", value);
				ApiClient.setSessionToken(value);
				// If getString throws, apply() is never reached and neither the type nor the token
				// is saved.
				edit.apply();
			} catch(JSONException ignore) {

			}
		}
	}

	@Override
	public void onLoginStart() {
		String menuAction = "";
		if (getBackStackCount() > 0)
			menuAction = getSupportFragmentManager()
					.getBackStackEntryAt(getBackStackCount() - 1).getName();

		if(menuAction.equals(MenuAction.RegisterOptionSelected.name()) || menuAction.equals(MenuAction.LoginOptionSelected.name())) {

			((LoginAndRegisterFragment) getSupportFragmentManager().findFragmentByTag(menuAction)).onLoginStart();
		}
	}

	@Override
	public void onProfileStart() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_CANCELED) {
				activityVisible = false;
				return;
			} else if (resultCode == Activity.RESULT_OK) {
				activityVisible = false;
				if (playServicesCheckHeld)
					checkPlayServices();
			}
			break;
		case 2:
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			return;
		case 3:
			updateCartBadge();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
		sessionManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void dismissWarning(View v) {
		warningVisible = false;
		findViewById(R.id.warning_layout).setVisibility(View.GONE);
	}

	/**
	 * The action bar container is AppCompat's, found by its id. The result can be null if no such
	 * view exists.
	 */
	public View getActionBarContainer() {
		int id = android.support.v7.appcompat.R.id.action_bar_container;
		return getWindow().getDecorView().findViewById(id);
	}

	/**
	 * Does nothing until onCreateOptionsMenu has created the badge. The new count is the sum of
	 * quantities in the basket: products with quantities 2 and 3 give 5. The old count is parsed
	 * from the badge text, with empty or "0" read as 0. Both numbers go to BadgeUpdater on the UI
	 * thread.
	 */
	public void updateCartBadge() {
		if(cartNumber != null) {
			Product[] products = ((MyApplication)getApplication()).getDatabaseAdapter().getBasket();
			int value = 0;
			if (products != null && products.length != 0) {
				for (Product product : products) {
					value += product.getQuantity();
				}
			}
			int number = 0;
			if (cartNumber.getText() != null && !cartNumber.getText().toString().equals("")
					&& !cartNumber.getText().toString().equals("0"))
				number = Integer.valueOf(cartNumber.getText().toString());

			runOnUiThread(new BadgeUpdater(this, value, number));
		}
	}

	@Override
	public void onBackPressed() {
		if(slidingMenu.isOpen()) {
			onMenuAction(MenuAction.Back);
		} else {
			// Leaving the activity resets the map page's results.
			if(pagerAdapter != null) {
				Fragment fragment = pagerAdapter.getFragment(1);
				if (fragment != null && fragment instanceof MapFragment) {
					((MapFragment) fragment).showNoResults();
				}
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set up before any request is started, since onGeocodeStart and onLocation use it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.loading));

		sessionManager = new SessionManager(getApplicationContext(), this);
		sessionManager.initFacebookLogin(getApplicationContext());
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		setContentView(R.layout.main_layout);

		// One receiver is registered three times, once per filter, so Bluetooth state,
		// connectivity and location provider changes all reach it.
		if(((MyApplication) getApplication()).isBluetoothSupported() && ((MyApplication) getApplication()).hasBleFeature()) {
			stateReceiver = createStateReceiver();
			registerReceiver(stateReceiver,
					new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			registerReceiver(stateReceiver, new IntentFilter(
							ConnectivityManager.CONNECTIVITY_ACTION));
			registerReceiver(stateReceiver, new IntentFilter(
							LocationManager.PROVIDERS_CHANGED_ACTION));
		} else stateReceiver = null;

		// Reset on each creation; onRestoreInstanceState later overwrites them when state is being
		// restored.
		activityVisible = false;
		bluetoothDialogVisible = false;
		playServicesCheckHeld = false;
		playServicesDialogVisible = false;

		pagerAdapter = new MainPagerAdapter(this,
				getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		// The pager's page listener and the tab listener both take this activity, which keeps the
		// selected tab and the visible page in step.
		pager.setOnPageChangeListener(new MainPageChangeListener(this));
		pager.setAdapter(pagerAdapter);

		// Adding Tabs
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Tabs are added in the order neighborhood, map, history, matching the page indexes 0, 1
		// and 2 that submitSearchText casts to NeighborhoodFragment, MapFragment and
		// HistoryFragment.
		ActionBar.TabListener tabListener = new MainTabListener(this);

		// Custom Tabs
		LayoutInflater layoutInflator = LayoutInflater.from(this);
		View view1 = layoutInflator.inflate(R.layout.custom_tab_bar, null);
		TextView actionBarCustomViewTextView1 = (TextView) view1
				.findViewById(R.id.title);
		actionBarCustomViewTextView1.setText(R.string.tab_neighborhood);
		view1.setTag("tab1");

		View view2 = layoutInflator.inflate(R.layout.custom_tab_bar, null);
		TextView actionBarCustomViewTextView2 = (TextView) view2
				.findViewById(R.id.title);
		actionBarCustomViewTextView2.setText(R.string.tab_map);
		view2.setTag("tab2");

		View view3 = layoutInflator.inflate(R.layout.custom_tab_bar, null);
		TextView actionBarCustomViewTextView3 = (TextView) view3
				.findViewById(R.id.title);
		actionBarCustomViewTextView3.setText(R.string.tab_history);
		view3.setTag("tab3");

		// Add each tab one by one
		actionBar.addTab(actionBar.newTab()
				.setText(R.string.tab_neighborhood)
				.setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_map)
				.setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab()
				.setText(R.string.tab_history)
				.setTabListener(tabListener));

		setTitle("");

		((MyApplication) this.getApplication()).setActivityContext(this);
		// Schedules the repeating background job, then asks for the profile; the answer arrives in
		// onProfile.
		ServiceRepeater.scheduleRepeat(this);
        new ProfileRequest(getWszystkoApp(), this).start();

		slidingMenu = new SideMenu(this);
		// Right swipes are disabled, and the main view, the action bar container and the pager are
		// the views the menu moves when it opens.
		slidingMenu.setSwipeDirectionDisable(SideMenu.DIRECTION_RIGHT);
		slidingMenu.setBackground(R.drawable.menu_bg_gradient);
		slidingMenu.setShadowVisible(false);
		slidingMenu.setScaleValue(0.8f);
		slidingMenu.setMenuListener(this);
		slidingMenu.addTargetView(findViewById(R.id.mainView));
		slidingMenu.addTargetView(getActionBarContainer());
		slidingMenu.addTargetView(findViewById(R.id.pager));

		// When restored from a previous state the menu fragment already
		// exists, so a new one is added only on a fresh start.
		if (findViewById(R.id.menu_fragment_container) != null && savedInstanceState == null) {

			// Create a new Fragment to be placed in the activity layout
			AccountMenuFragment firstFragment = new AccountMenuFragment();

			// In case this activity was started with special instructions
			// from an
			// Intent, pass the Intent's extras to the fragment as arguments
			firstFragment.setArguments(getIntent().getExtras());

			// Add the fragment to the menu_fragment_container
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.menu_fragment_container, firstFragment,
							MenuAction.Main.toString()).commit();
		}

		LoggedInType loggedInType = sessionManager.getLoggedInType();
		// A null login type counts as not logged in, so first-time users see the login options at
		// once.
		if((loggedInType == null || loggedInType.equals(LoggedInType.NOT_LOGGED_IN)) && !slidingMenu.isOpen()) {
			slidingMenu.open(SideMenu.DIRECTION_LEFT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		setupMainActionBar();
		updateCartBadge();
		return true;
	}

	@Override
	protected void onDestroy() {
		if (stateReceiver != null)
			unregisterReceiver(stateReceiver);

		sessionManager.onDestroy();
		// The application's reference is cleared only if it still points here, so a newer instance
		// that set itself in onResume keeps its reference.
		if (((MyApplication) getApplication()).mainActivity == this)
			((MyApplication) getApplication()).mainActivity = null;
		super.onDestroy();
	}

	/**
	 * New intents are dropped, and getIntent() keeps returning the intent that first started the
	 * activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		saveCategoryChanges();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		activityVisible = savedInstanceState
				.getBoolean("is_activity_visible");
		bluetoothDialogVisible = savedInstanceState
				.getBoolean("is_dialog_2_visible");
		playServicesCheckHeld = savedInstanceState
				.getBoolean("google_play_services_check_held");
		playServicesDialogVisible = savedInstanceState
				.getBoolean("is_google_play_services_dialog_visible");

		onConnectionStateChanged(((MyApplication) getApplication())
				.getConnectionState());

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		((MyApplication) getApplication()).mainActivity = this;
		updateCartBadge();

		Intent intent = getIntent();

		checkTabRequirements();

		// bluetoothDialogVisible is saved with the instance state, so the Bluetooth dialog is not shown
		// again after rotation.
		if (!((MyApplication)getApplication()).isBluetoothSupported() && !bluetoothDialogVisible) {
			bluetoothDialogVisible = true;
			showDialog(
					getString(R.string.main_activity_no_bluetooth_title),
					getString(R.string.main_activity_no_bluetooth_message),
					getString(R.string.ok));
		} else if (!((MyApplication)getApplication()).hasBleFeature() && !bluetoothDialogVisible) {
			bluetoothDialogVisible = true;
			showDialog(
					getString(R.string.main_activity_no_bluetooth_le_title),
					getString(R.string.main_activity_no_bluetooth_le_message),
					getString(R.string.ok));
		}

		if (bluetoothDialogVisible || activityVisible) {
			playServicesCheckHeld = true;
			return;

		} else if (!playServicesDialogVisible) {
			// Skipped while the Play services error dialog from showPlayServicesErrorDialog is up.
			checkPlayServices();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("is_activity_visible", activityVisible);
		outState.putBoolean("is_dialog_2_visible", bluetoothDialogVisible);
		outState.putBoolean("google_play_services_check_held",
				playServicesCheckHeld);
		outState.putBoolean("is_google_play_services_dialog_visible",
                playServicesDialogVisible);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sends the filter text to the page now showing. Indexes 0, 1 and 2 match the tab order set in
	 * onCreate. Before the action bar exists, or before the page's fragment is created, nothing
	 * happens.
	 */
	public void submitSearchText() {
		if (filterEditText != null) {
			String text = filterEditText.getText().toString();
			Fragment targetFragment = pagerAdapter.getFragment(pager.getCurrentItem());
			if(targetFragment != null) {
				switch (pager.getCurrentItem()) {
					case 0:
						((NeighborhoodFragment)targetFragment).filterItems(text);
						break;
					case 1:
						((MapFragment)targetFragment).filterItems(text);
						break;
					case 2:
						((HistoryFragment)targetFragment).filterItems(text);
						break;
                    default:
                        break;
				}
			}
		}
	}

	/**
	 * Each page passes its own combination of flags to updateWarnings and returns its result. With
	 * no fragment for the current page, or an index past 2, it returns true.
	 */
	public boolean checkTabRequirements() {
		Fragment targetFragment = pagerAdapter.getFragment(pager.getCurrentItem());
		boolean status = true;

		if(targetFragment != null) {
			switch (pager.getCurrentItem()) {
				case 0:
					status = updateWarnings(true, true, false, false);
					break;
				case 1:
					status = updateWarnings(true, false, true, true);
					break;
				case 2:
					status = updateWarnings(true, false, false, true);
					break;
                default:
                    break;
			}
		}

		return status;
	}

	/**
	 * Finds the categories page by its MyCategories tag and compares the two id lists. They count
	 * as equal when the sizes match and each id from getSelectedIds is in getCheckedCategoryIds,
	 * so [3, 5] and [5, 3] are equal, while [3, 5] and [3, 7] are not. If either list is null,
	 * nothing is saved.
	 */
	public void saveCategoryChanges() {
		boolean equal = true;
		CategoriesMenuFragment categoriesFragment = (CategoriesMenuFragment) getSupportFragmentManager().findFragmentByTag(MenuAction.MyCategories.name());
		if(categoriesFragment != null) {
			ArrayList selectedCategoriesId = categoriesFragment.getSelectedIds();
			ArrayList selectedCategories = categoriesFragment.getCheckedCategoryIds();

			if(selectedCategoriesId != null && selectedCategories != null) {
				if(selectedCategoriesId.size() != selectedCategories.size()) {
					equal = false;
				} else {
					equal = true;
					for(int i=0; i < selectedCategories.size(); ++i) {
						if(!selectedCategories.contains(selectedCategoriesId.get(i))) {
							equal = false;
						}
					}
				}

				if(!equal) {
					onDebugMessage("Wykryto zmiany w kategoriach, zpisywanie...");
					String uniqueId = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
					List list = new ArrayList(1);
					list.add(new BasicNameValuePair("uniqueId", uniqueId));
					// Each checked id is sent as a separate "ids" pair; with none checked, a
					// single "ids" pair with a null value is sent instead.
					if(selectedCategories.size() > 0) {
						for(Integer number : (ArrayList<Integer>) selectedCategories) {
							list.add(new BasicNameValuePair("ids", number.toString()));
						}
					} else {
						list.add(new BasicNameValuePair("ids", null));
					}

					new SaveProfileRequest(getApplicationContext(), this, list).execute();
				}
			}
		}

	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onSaveProfileStart() {
	}

	@Override
	public void onGeocodeStart() {
		progressDialog.show();
	}

	@Override
	public void onLogoutStart() {
		Fragment targetFragment = pagerAdapter.getFragment(1);
		if (targetFragment instanceof MapFragment) {
			((MapFragment) targetFragment).refreshResults();
		}
	}

	/**
	 * Does nothing until onCreateOptionsMenu has created the search field.
	 */
	public void clearMapSearch() {
		if(mapSearchView != null) {
			mapSearchView.setText("");
		}
	}

	@Override
	public void onSessionChanged() {
		List params = LoginRequest.buildLoginParams(this);
		new LoginRequest(this, this, params).start();
	}
}
