/*
 * Tracks beacons of one fixed region UUID through a BeaconManager, switching between low-rate
 * monitoring and fast ranging, and turns the actions the server assigns to each beacon into
 * notices, broadcasts or screens. startTestScan either reuses a scanning-type result stored in
 * shared preferences or runs the scanning test, whose result arrives in scanningTestFinished;
 * monitoring then waits for enteredRegionCallback, which switches to ranging. When there is no
 * notifier, each ranging update runs removeLostBeacons, addNewBeacons and updateBeacons in that
 * order, all sharing trackedBeacons and actionsByBeacon and sending zone entries through
 * dispatchEntryActions. Results of the requests started by handleAction return through
 * onActionResponse and onFinalized, and changes to the action list reach the BeaconListCallback
 * through onBeaconsUpdated.
 */
package com.talronor.wszystko.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.talronor.cbeacon.BeaconConfiguration;
import com.talronor.cbeacon.BeaconManager;
import com.talronor.cbeacon.IBeacon;
import com.talronor.cbeacon.IPhoneScanningTypeListener;
import com.talronor.cbeacon.IRangeListener;
import com.talronor.cbeacon.IRegionListener;
import com.talronor.cbeacon.InvalidOperationException;
import com.talronor.cbeacon.ListenerNullException;
import com.talronor.cbeacon.RangingFilterFactory;
import com.talronor.cbeacon.Region;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.ConnectionState;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.data.DatabaseAdapter;
import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.net.model.ApplicationActionsResponse;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.BasketResponse;
import com.talronor.wszystko.net.model.DetailsResponse;
import com.talronor.wszystko.net.task.ActionListener;
import com.talronor.wszystko.net.task.ActionRequest;
import com.talronor.wszystko.net.task.FinalizationListener;
import com.talronor.wszystko.net.task.FinalizationRequest;
import com.talronor.wszystko.activities.templates.TemplateType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the manager's scanning-type test, ranging and region callbacks,
 * and for the results of ActionRequest and FinalizationRequest.
 */
public class BeaconRegistry extends Observable implements
		IPhoneScanningTypeListener, IRangeListener, IRegionListener,
		ActionListener, FinalizationListener {

	/**
	 * rangeBeaconUpdateCallback filters ranged beacons against the same UUID string, so the two
	 * must be changed together.
	 */
	private Region region = new Region(
			UUID.fromString("4D100990-0F3E-444F-8184-A840BBD1AA8C"));

	/**
	 * Keyed by beacon address. A key is added only after sendDiscovery returns a response, and it
	 * leaves in removeLostBeacons or clearBeacons.
	 */
	private Map<String, TrackedBeacon> trackedBeacons = new HashMap<String, TrackedBeacon>();
	/**
	 * Holds the server responses for each tracked beacon. collectBeaconActions flattens this map
	 * for the listener, and dispatchEntryActions replaces entries that share a major and minor.
	 */
	public HashMap<TrackedBeacon, ArrayList<ApplicationActionsResponse>> actionsByBeacon = new HashMap<TrackedBeacon, ArrayList<ApplicationActionsResponse>>();
	/**
	 * Counts consecutive ranging updates while trackedBeacons is empty. It resets to zero as soon
	 * as any beacon is tracked, and once it passes 20 (continuous) or 40 (otherwise) ranging falls
	 * back to monitoring.
	 */
	private int missCount = 0;
	/**
	 * stopScanning calls releaseService only while this is true.
	 */
	private boolean serviceRunning = false;
	private boolean monitoring = false;
	private boolean ranging = false;

	/**
	 * Set when the scanning type is CONTINUOUS. In this mode updateBeacons waits for
	 * checkStableZone before refreshing a zone, and the miss limit is 20 instead of 40.
	 */
	private boolean continuousMode = false;

	BeaconListCallback listener;
	private BeaconConfiguration rangingConfig;
	private BeaconConfiguration monitoringConfig;
	private BeaconManager beaconManager;
	Context context;
	public BeaconJson bleHelper;
	private BeaconController notifier;
	/**
	 * Addresses whose discovery response could not be parsed as JSON. addNewBeacons never queries
	 * these again, and neither clearBeacons nor reset empties this list.
	 */
	private List<String> failedKeys = new ArrayList<String>();

	/**
	 * Starts with no listener; setListener can supply one later.
	 */
	public BeaconRegistry(Context context, Handler handler) {
		this(context, handler, null);
	}

	/**
	 * Builds two configurations and starts the manager on the ranging one. startRanging and
	 * startMonitoring swap between them through changeConfiguration. bleHelper is created only
	 * when BLE is supported.
	 */
	public BeaconRegistry(Context context, Handler handler,
			BeaconListCallback listener) {
		this.listener = listener;
		rangingConfig = new BeaconConfiguration();
		// Ranging keeps 2 RSSI samples against 5 for monitoring and restarts BLE far more often,
		// so ranged distances follow movement closely.
		rangingConfig.setRssiHistSize(2);
		rangingConfig.setRestartBlePeriod(2500);
		rangingConfig.setUpdateTimer(450);

		monitoringConfig = new BeaconConfiguration();
		monitoringConfig.setRssiHistSize(5);
		monitoringConfig.setRestartBlePeriod(600000);
		monitoringConfig.setScanRestartOptions(2000, 20000);
		monitoringConfig.setDisconnectedTimeout(46000);
		beaconManager = new BeaconManager(rangingConfig, context, handler);
		beaconManager.applyRangingFilter(RangingFilterFactory
				.createKalmanFilter());
		region = new Region(
				UUID.fromString("4D100990-0F3E-444F-8184-A840BBD1AA8C"));
		this.context = context;
		if (beaconManager.isBleSupported()) {
			bleHelper = new BeaconJson(context);
		}

		notifier = new BeaconController(this.context);
	}

	/**
	 * Builds the notice list shown to the listener. It keeps only actions whose notification is
	 * visible and whose app type matches ShowTemplate, ignoring case, and pairs each with a
	 * snapshot of its beacon and a Product built from the action. Because the map is a HashMap,
	 * which beacon's snapshot survives for an action id shared by several beacons is not fixed;
	 * for example, if beacons A and B both return action 7, one notice for 7 results.
	 */
	ArrayList<BeaconNotice> collectBeaconActions(
			HashMap<TrackedBeacon, ArrayList<ApplicationActionsResponse>> actionsByBeacon) {
		ArrayList<BeaconNotice> allActions = new ArrayList<BeaconNotice>();
		for (TrackedBeacon beacon : actionsByBeacon.keySet()) {
			BeaconSnapshot snapshot = new BeaconSnapshot(beacon.getBeacon());
			ArrayList<ApplicationActionsResponse> rawList = actionsByBeacon
					.get(beacon);

			for (ApplicationActionsResponse locationActions : rawList) {
				for (BeaconInfo e : locationActions.getActions()) {
					BeaconNotice notice = new BeaconNotice();
					notice.setBeacon(snapshot);
					Product product = new Product();
					product.setId(e.getId());
					product.setTitle(e.getTitle());
					product.setLogoUrl(e.getLogoUrl());
					product.setProductImageUrl(e.getDescription());
					product.setDescription(e.getProductImage());
					product.setEnabled(e.isVisibleNotification());
					product.setPrice(e.getPrice());
					product.setSubtitle(e.getPrevPrice());
					product.setCurrency(e.getCurrency());
					notice.setAppType(e.getAppType());
					// The duplicate check below relies on the action id.
					notice.setActionId(e.getId());
					notice.setPage(product);
					if(e.isVisibleNotification()){
						if (e.getAppType().equalsIgnoreCase(
								RequestAction.ShowTemplate.getValue())) {
							// skip actions already collected from another beacon
							boolean found = false;
							// A linear search of the notices already kept, so an action id is
							// added at most once across all beacons.
							for (BeaconNotice collected : allActions) {
								if (collected.getActionId() == notice.getActionId()) {
									found = true;
									break;
								}
							}
							if (!found) {
								allActions.add(notice);
							}
						}
					}
				}
			}
		}
		return allActions;
	}

	/**
	 * Used by onFinalized. The basket is cleared and the state set to CART_FINALIZED before any
	 * display work, whether or not the app is visible. A visible app with the screen on shows the
	 * message in mainActivity and refreshes the cart badge; otherwise an ordered broadcast carries
	 * the message as a Dialog template together with the beacon identity. Any exception is only
	 * printed, so a failure after clearBasket leaves the basket empty with no message shown.
	 */
	private void showLocalizedMessage(int string_id, BeaconNotice notice) {

		try {
			if (context != null && context.getApplicationContext() != null) {
				((MyApplication) context.getApplicationContext())
						.getDatabaseAdapter().clearBasket();
				((MyApplication) context.getApplicationContext())
						.setConnectionState(ConnectionState.CART_FINALIZED);
				if (!((MyApplication) context.getApplicationContext())
						.isAppInBackground()
						&& ((MyApplication) context.getApplicationContext())
								.isScreenOn()) {
					if (((MyApplication) context.getApplicationContext()).mainActivity != null) {

						if (((MyApplication) context.getApplicationContext()).mainActivity.progressDialog != null) {
							((MyApplication) context.getApplicationContext()).mainActivity.progressDialog
									.hide();
						}

						((MyApplication) context.getApplicationContext()).mainActivity
								.showMessage(context.getString(string_id), null);

						((MyApplication) context.getApplicationContext()).mainActivity
								.updateCartBadge();
					}
				} else {

					// This is the same broadcast action that dispatchEntryActions and
					// onActionResponse use when the app is hidden.
					Intent intent = new Intent("com.talronor.wszystko");
					intent.putExtra("showDialog", true);
					intent.putExtra("title", context.getString(string_id));
					intent.putExtra("templateType",
							TemplateType.Dialog.getValue());
					intent.putExtra("minor", notice.getBeacon().getMinor());
					intent.putExtra("major", notice.getBeacon().getMajor());
					intent.putExtra("uuid", notice.getBeacon().getUuid()
							.toString().toUpperCase());
					intent.putExtra("description", "");
					context.sendOrderedBroadcast(intent, null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes only beacons that are already tracked; keys with no TrackedBeacon, such as those
	 * whose discovery failed, are ignored. In continuous mode both the zone refresh and the stored
	 * beacon wait until checkStableZone accepts the new distance. Otherwise every update refreshes
	 * the zone, dispatches any entries for the transition and stores the latest reading.
	 */
	private void updateBeacons(Map<String, IBeacon> activeBeacons) {
		for (String key : activeBeacons.keySet()) {
			IBeacon beacon = activeBeacons.get(key);
			TrackedBeacon tb = trackedBeacons.get(key);
			if (continuousMode) {
				if (tb != null) {
					// distance zone state changed, let's notify
					if (tb.checkStableZone(beacon.getDistance())) {
						ArrayList<LocationActionEntry> filteredList = tb
								.refreshZone(beacon.getDistance());
						dispatchEntryActions(tb, filteredList);

						tb.setBeacon(beacon);
					}
				}
			} else {
				if (tb != null) {
					ArrayList<LocationActionEntry> filteredList = tb
							.refreshZone(beacon.getDistance());
					dispatchEntryActions(tb, filteredList);
					tb.setBeacon(beacon);
				}
			}
		}

	}

	/**
	 * Returns the keys dropped in this update. Worked example for a beacon without a past start
	 * time: lost first at t=0, it is flagged with lastSeen=0. At t=8000 it stays, because 0+10000
	 * < 8000 is false. At t=10001 it is removed. Seeing it again in between clears the flag in
	 * addNewBeacons.
	 */
	private Set<String> removeLostBeacons(Map<String, IBeacon> activeBeacons) {
		// find all tracked beacons which occurred no more in ranged beacons
		// list
		Set<String> lostBeacons = new HashSet<String>(trackedBeacons.keySet());
		lostBeacons.removeAll(activeBeacons.keySet());

		// a lost beacon whose start time has passed is removed at once,
		// otherwise it is flagged first and removed once it stays lost
		// longer than MAX_TIME_GAP
		final int MAX_TIME_GAP = 10 * 1000;
		Set<String> toBeRemoved = new HashSet<String>();
		long now = System.currentTimeMillis();
		for (String key : lostBeacons) {
			TrackedBeacon lb = trackedBeacons.get(key);
			if (lb.getStartTime() > 0 && lb.getStartTime() < now) {
				toBeRemoved.add(key);
			} else {
				if (lb.isFlagged()) {
					if (lb.getLastSeen() + MAX_TIME_GAP < now) {
						toBeRemoved.add(key);
					}
				} else {
					// mark
					lb.setFlagged(true);
					lb.setLastSeen(now);
				}
			}
		}
		// Must run before the keys leave trackedBeacons, because handleFarBeacons looks each one
		// up there to dispatch its Far-to-Out entries.
		handleFarBeacons(toBeRemoved);

		for (String k : toBeRemoved) {
			// Removed before the listener is called, so the list it receives no longer contains
			// actions from departed beacons.
			actionsByBeacon.remove(trackedBeacons.get(k));
		}

		if (toBeRemoved != null && !toBeRemoved.isEmpty()) {
			if(listener != null){
				listener.onBeaconsUpdated(collectBeaconActions(actionsByBeacon));
			}
			// Removing through keySet also removes the map entries. The listener is called only
			// when something was actually removed.
			trackedBeacons.keySet().removeAll(toBeRemoved);

		}

		return toBeRemoved;
	}

	/**
	 * Returns the keys that were untracked at the start of this update. The flags are cleared
	 * first, so a beacon that reappears within the grace period is not removed.
	 */
	private Set<String> addNewBeacons(Map<String, IBeacon> activeBeacons) {
		// copy what is present in ranging key set
		Set<String> newBeacons = new HashSet<String>(activeBeacons.keySet());
		// clear the flag of tracked beacons which are seen again
		for (String key : newBeacons) {
			TrackedBeacon tb = trackedBeacons.get(key);
			if (tb != null) {
				if (tb.isFlagged()) {
					tb.setFlagged(false);
				}
			}
		}

		// get all beacons which are present and are not in the
		// trackedBeacons list
		newBeacons.removeAll(trackedBeacons.keySet());
		// The state becomes BEACONS_IN_RANGE whenever something new is seen. It becomes
		// BEACONS_NOT_IN_RANGE only when nothing is new and nothing is tracked.
		if (newBeacons.size() > 0) {
			if (((MyApplication) context.getApplicationContext()).mainActivity != null) {
				((MyApplication) context.getApplicationContext()).mainActivity
						.setConnectionState(ConnectionState.BEACONS_IN_RANGE);
			}
		} else {
			if (trackedBeacons.size() == 0) {
				if (((MyApplication) context.getApplicationContext()).mainActivity != null) {
					((MyApplication) context.getApplicationContext()).mainActivity
							.setConnectionState(ConnectionState.BEACONS_NOT_IN_RANGE);
				}
			}
		}
		// for each new beacon, get list of LocationActionEntry
		for (String key : newBeacons) {
			// A key with a null response or an IOException is not recorded, so it is still new on
			// the next update and discovery is retried. A JSONException puts the key in
			// failedKeys, which blocks it from then on.
			try {
				// ask server for actions list
				IBeacon beacon = activeBeacons.get(key);
				if (!failedKeys.contains(key)) {
					LocationActionsResponse serverResponse = bleHelper
							.sendDiscovery(beacon);
					// server response received
					if (serverResponse != null) {
						// create object to store all info about beacon
						TrackedBeacon tb = new TrackedBeacon(this,
								activeBeacons.get(key), serverResponse);
						// put this object to the tracked beacons list
						trackedBeacons.put(key, tb);
						// take the entries for the zone the beacon is first seen in
						ArrayList<LocationActionEntry> filtered = tb
								.findByZone(BeaconDistances
										.transitionTo(BeaconDistances
												.classify(beacon.getDistance())));

						// send filtered entries of those actions
						dispatchEntryActions(tb, filtered);
					}
				}
			} catch (JSONException e) {
				failedKeys.add(key);
				// json string from a Server response could not be mapped to a
				// LocationActionsResponse
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// return all new beacon keys
		return newBeacons;
	}

	/**
	 * The test result arrives in scanningTestFinished, which chooses the scan mode and starts
	 * monitoring.
	 */
	private void startScanningType() {
		if (beaconManager != null) {
			try {
				beaconManager.checkScanningType(this, 10);
				if (context != null) {
					((MyApplication) context.getApplicationContext())
							.setConnectionState(ConnectionState.CONNECTING);
				}
			} catch (InvalidOperationException e) {
				// thrown when invocation of this method is not permitted
				e.printStackTrace();
			} catch (ListenerNullException e) {
				// thrown when Listener to invoke callback is null
				e.printStackTrace();
			}
		}
	}

	/**
	 * The monitoring configuration is applied before the listener is registered and scanning
	 * starts, so monitoring runs with its own timeouts. monitoring is set to true only when no
	 * exception is thrown.
	 */
	private void startMonitoring() {

		try {
			beaconManager.changeConfiguration(monitoringConfig);
			beaconManager.registerMonitoringListener(this);

			// start monitoring for beacons
			beaconManager.startMonitoringBeaconsInRegion(region);
			monitoring = true;
		} catch (ListenerNullException e) {
			e.printStackTrace();
		}
	}

	private void stopMonitoring() {
		beaconManager.stopMonitoringBeaconsInRegion(region);
		beaconManager.unregisterMonitoringListener(this);
		monitoring = false;
	}

	/**
	 * missCount is reset here so the miss limit counts from the start of each ranging session.
	 */
	private void startRanging() {

		try {
			missCount = 0;
			beaconManager.changeConfiguration(rangingConfig);
			beaconManager.registerRangingListener(this);
			beaconManager.startRangingBeaconsInRegion(region);
			ranging = true;
			if (((MyApplication) context.getApplicationContext()).mainActivity != null) {
				((MyApplication) context.getApplicationContext()).mainActivity
						.setConnectionState(ConnectionState.BEACONS_IN_RANGE);
			}
		} catch (ListenerNullException e) {
			e.printStackTrace();
		}
	}

	private void stopRanging() {
		beaconManager.stopRangingBeaconsInRegion(region);
		beaconManager.unregisterRangingListener(this);
		ranging = false;
		if (((MyApplication) context.getApplicationContext()).mainActivity != null) {
			((MyApplication) context.getApplicationContext()).mainActivity
					.setConnectionState(ConnectionState.BEACONS_NOT_IN_RANGE);
		}
	}

	/**
	 * With a notifier, a showNotification type is rewritten to getTemplate and the notice is
	 * handed over with its beacon address. Without one, Finalize2 starts a FinalizationRequest,
	 * but only for a non-empty basket, and its result returns in onFinalized. Every other type
	 * starts an ActionRequest whose result returns in onActionResponse. The context parameter
	 * shadows the field.
	 */
	public void handleAction(Context context, BeaconNotice notice) {

		if (notifier != null) {
			if (notice.getAppType().equals("showNotification")) {
				notice.setAppType("getTemplate");
				Log.e("error","app type changed !!! >>> "+notice.getAppType());
			}
			Log.e("error","related beacon address = "+notice.getBeaconAddress());
			notifier.dispatchAction(context, notice, notice.getBeaconAddress());
			return;
		} else {
			if (notice.getAppType().equals(RequestAction.Finalize2.getValue())) {
				if (!((MyApplication) context.getApplicationContext())
						.getDatabaseAdapter().isBasketEmpty()) {
					new FinalizationRequest(context, this, notice).start();
				}
			} else {
				new ActionRequest(context, this, notice).execute();
			}
		}
	}

	/**
	 * Entries whose sendAction throws are dropped, and nothing happens when every entry fails.
	 */
	protected void dispatchEntryActions(TrackedBeacon tb,
			ArrayList<LocationActionEntry> filtered) {
		if (filtered.size() > 0) {
			ArrayList<ApplicationActionsResponse> serverResponses = new ArrayList<ApplicationActionsResponse>();
			for (LocationActionEntry e : filtered) {
				try {
					serverResponses.add(bleHelper.sendAction(tb.beacon, e));
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			if (serverResponses.size() > 0) {
				boolean addNotification = true;
				// a beacon with the same major and minor replaces its actions
				for (TrackedBeacon tracked : actionsByBeacon.keySet()) {
					// Only major and minor are compared, since the UUID is already fixed by the
					// region filter. For example, if a tracked beacon with major 1 and minor 2
					// holds responses R1 and tb has the same pair, that entry is replaced by the
					// new responses and the listener is not called.
					if (tracked.getBeacon().getMajor() == tb.getBeacon()
							.getMajor()
							&& tracked.getBeacon().getMinor() == tb.getBeacon()
									.getMinor()) {
						actionsByBeacon.put(tracked,
								serverResponses);
						addNotification = false;
					}
				}
				
				if (addNotification && (actionsByBeacon != null)) {
					actionsByBeacon.put(tb, serverResponses);
					if(listener != null){
						listener.onBeaconsUpdated(collectBeaconActions(actionsByBeacon));
					}
				}
				// Each action is then acted on at once. While the app is hidden or the screen is
				// off, Finalize2 goes through handleAction and other actions become broadcasts.
				// While the app is visible, all of them go through handleAction. In both cases a
				// ShowTemplate action is skipped when the database shows it recently or the
				// adapter is null.
				for (ApplicationActionsResponse serverResponse : serverResponses) {
					for (BeaconInfo e : serverResponse.getActions()) {
						BeaconNotice notice = new BeaconNotice();
						notice.setAppType(e.getAppType());
						notice.setBeacon(new BeaconSnapshot(tb.getBeacon()));
						notice.setActionId(e.getId());
						DatabaseAdapter helper = ((MyApplication) context.getApplicationContext()).getDatabaseAdapter();
						
						if (((MyApplication) context.getApplicationContext())
								.isAppInBackground()
								|| !((MyApplication) context
										.getApplicationContext()).isScreenOn()) {
							
							if (notice.getAppType().equals(RequestAction.Finalize2.getValue())) {
								// closes the basket and manage its completion
								handleAction(context, notice);
							} else {
								if (!e.getAppType().equals(
										RequestAction.ShowTemplate.getValue())
										|| (helper != null&& !((MyApplication) this.context
														.getApplicationContext())
														.getDatabaseAdapter()
														.isShownRecently(
																e.getId()))) {

									Intent intent = new Intent(
											"com.talronor.wszystko");
									intent.putExtra("action_id", e.getId());
									intent.putExtra("title", e.getTitle());
									intent.putExtra("app_type_key",
											e.getAppType());
									intent.putExtra("minor", tb.getBeacon()
											.getMinor());
									intent.putExtra("major", tb.getBeacon()
											.getMajor());
									intent.putExtra("uuid", tb.getBeacon()
											.getUuid().toString().toUpperCase());
									intent.putExtra("description",
											e.getDescription());
									this.context.sendOrderedBroadcast(intent,
											null);

								}
							}

							// Hides a pending progress dialog whenever an action was handled while
							// the app was hidden.
							if (this.context != null
									&& this.context.getApplicationContext() != null
									&& ((MyApplication) this.context
											.getApplicationContext()).mainActivity != null) {
								if (((MyApplication) this.context
										.getApplicationContext()).mainActivity.progressDialog != null) {
									((MyApplication) this.context
											.getApplicationContext()).mainActivity.progressDialog
											.hide();
								}
							}
						} else {
							if (notice.getAppType().equals(
									RequestAction.Finalize2.getValue())) {
								// closes the basket and manage its completion
								handleAction(context, notice);
							} else {
								if (!e.getAppType().equals(
										RequestAction.ShowTemplate.getValue())
										|| (helper != null && !((MyApplication)context.getApplicationContext())
												.getDatabaseAdapter().isShownRecently(
														e.getId()))) {

									handleAction(context, notice);
								}
							}

						}
					}
				}
			}
		}
	}

	// CallBack for BeaconActions
	public void setListener(BeaconListCallback listener) {
		// Also handed to the notifier, so both the local path and the notifier path report to the
		// same callback.
		this.listener = listener;
		if (notifier != null) {
			notifier.setListener(this.listener);
		}
	}

	/**
	 * AddBasket adds the notice's page to the basket. Confirm stores the basket id in the "prefs"
	 * file with commit, which writes synchronously.
	 */
	@Override
	public void onActionResponse(BasketResponse basketResponse, BeaconNotice notice) {
		if (basketResponse != null) {
			if (basketResponse.getAppType() == RequestAction.AddBasket) {
				if(notice.getPage() != null){
					((MyApplication) context.getApplicationContext())
					.getDatabaseAdapter().addToBasket(notice.getPage());
				}
			}
			if (basketResponse.getAppType() == RequestAction.Confirm) {
				context.getSharedPreferences("prefs", Context.MODE_MULTI_PROCESS)
						.edit().putString("basketId", basketResponse.getBasketId()).commit();
			}
			// When the app is hidden, the message fields are read from the response JSON; if
			// parsing fails they stay null and the broadcast is still sent.
			if (((MyApplication) context.getApplicationContext())
					.isAppInBackground()
					|| !((MyApplication) context.getApplicationContext())
							.isScreenOn()) {
				Intent intent = new Intent("com.talronor.wszystko");
				String templateType = null;
				String description = null;
				String title = null;
				try {
					JSONObject jo = new JSONObject(basketResponse.getJson());
					templateType = jo.getJSONObject("message").optString(
							"templateType");
					title = jo.getJSONObject("message").optString("title");
					description = jo.getJSONObject("message").optString(
							"description");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				intent.putExtra("action_id", notice.getActionId());
				intent.putExtra("json", basketResponse.getJson());
				intent.putExtra("title", title);
				intent.putExtra("templateType", templateType);
				intent.putExtra("minor", notice.getBeacon().getMinor());
				intent.putExtra("major", notice.getBeacon().getMajor());
				intent.putExtra("uuid", notice.getBeacon().getUuid().toString()
						.toUpperCase());

				intent.putExtra("description", description);
				context.sendOrderedBroadcast(intent, null);

			} else {
				// When the app is visible, a template type with an activity class opens that
				// activity through the application's activity context. A Dialog template is shown
				// through the activity host, or through mainActivity when there is no host but an
				// activity context exists.
				Class<?> cls = basketResponse.getTemplateType().getActivityClass();
				if (cls != null) {
					Intent intent = new Intent(context, cls);
					intent.putExtra("json", basketResponse.getJson());
					intent.putExtra("minor", notice.getBeacon().getMinor());
					intent.putExtra("major", notice.getBeacon().getMajor());
					intent.putExtra("uuid", notice.getBeacon().getUuid().toString()
							.toUpperCase());
					if (((MyApplication) context.getApplicationContext())
							.getActivityContext() != null) {
						((MyApplication) context.getApplicationContext())
								.getActivityContext().startActivity(intent);
					}
				} else {

					if (basketResponse.getTemplateType() == TemplateType.Dialog) {
						if (((MyApplication) context.getApplicationContext())
								.getActivityHost() != null) {
							BeaconMessage message = new BeaconMessage(basketResponse.getJson());
							((MyApplication) context.getApplicationContext())
									.getActivityHost().showAdvertIfValid(message.toJsonString(), notice.getActionId());
						} else if (((MyApplication) context
								.getApplicationContext()).getActivityContext() != null) {
							if (((MyApplication) context
									.getApplicationContext()).mainActivity != null) {
								BeaconMessage message = new BeaconMessage(basketResponse.getJson());
								((MyApplication) context
										.getApplicationContext()).mainActivity
										.showAdvertIfValid(message.toJsonString(), notice.getActionId());
							}
						}
					}

				}

			}

			if (this.context != null
					&& this.context.getApplicationContext() != null
					&& ((MyApplication) this.context
							.getApplicationContext()).mainActivity != null) {
				if (((MyApplication) this.context
						.getApplicationContext()).mainActivity.progressDialog != null) {
					((MyApplication) this.context
							.getApplicationContext()).mainActivity.progressDialog
							.hide();
				}
			}

		}

		// Runs even when basketResponse is null, so a failed request still hides the progress
		// dialog.
		if (this.context != null
				&& this.context.getApplicationContext() != null
				&& ((MyApplication) this.context.getApplicationContext()).mainActivity != null) {
			if (((MyApplication) this.context
					.getApplicationContext()).mainActivity.progressDialog != null) {
				((MyApplication) this.context
						.getApplicationContext()).mainActivity.progressDialog
						.hide();
			}
		}

	}

	// shows the result of closing the basket
	@Override
	public void onFinalized(BaseResponse response, BeaconNotice notice) {

		// Code 200 shows thank_you and 0x10 shows offer_not_valid. Both go through
		// showLocalizedMessage, which also clears the basket; any other code, or a null response,
		// leaves the basket as it is.
		if (response != null) {
			switch (response.getErrorCode()) {
			case 200:
				showLocalizedMessage(R.string.thank_you, notice);
				break;
			case (0x10):
				showLocalizedMessage(R.string.offer_not_valid, notice);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Does nothing when there is no notifier.
	 */
	public void forwardNotification(DetailsResponse response, BeaconNotice notice,
			String notification) {
		if (notifier != null) {
			notifier.onScenarioResponse(response, notice, notification);
		}
	}

	/**
	 * Each key must still be in trackedBeacons, which is why removeLostBeacons calls this before
	 * removing them.
	 */
	public void handleFarBeacons(Set<String> toBeRemoved) {
		for (String keyRemoved : toBeRemoved) {
			// take additional list of actions assigned to Far -> Out

			ArrayList<LocationActionEntry> additionalItems = trackedBeacons
					.get(keyRemoved).findByZone(
							BeaconTransition.FarToOut);

			dispatchEntryActions(trackedBeacons.get(keyRemoved),
					additionalItems);
		}
	}

	/**
	 * Returns false when there is no manager, or when the Bluetooth check throws a
	 * NullPointerException.
	 */
	public boolean isBluetoothOn() {
		boolean result = false;
		try {
			if (beaconManager != null)
				if (beaconManager.isBluetoothEnabled())
					result = true;
		} catch (NullPointerException e) {

		}
		return result;
	}

	/**
	 * The stored strings must match those written by scanningTestFinished, including the spelling
	 * "CONTINOUS". In continuous mode the restart period is set on the manager's current
	 * configuration, while SINGLE sets it on monitoringConfig. A stored UNKNOWN, or no stored
	 * value, runs the scanning test again.
	 */
	public void startTestScan() {
		SharedPreferences pref = context.getSharedPreferences(
				"test_scan_shared_prefs", 0);
		String testResult = pref.getString("test_scan_shared_prefs_key", "");
		if (testResult.equals("CONTINOUS")) {
			continuousMode = true;
			beaconManager.getBeaconConfiguration().setRestartBlePeriod(
					255555555);
			startMonitoring();
		} else if (testResult.equals("SINGLE")) {
			monitoringConfig.setRestartBlePeriod(10000);
			startMonitoring();
		} else if (testResult.equals("UNKNOWN")) {
			startScanningType();
		} else {
			startScanningType();
		}
	}

	/**
	 * Each step runs only for the modes that are active, and the BeaconService is stopped whenever
	 * there is a context.
	 */
	public void stopScanning() {
		
		if (ranging) {
			stopRanging();
		}

		if (monitoring) {
			stopMonitoring();
		}
		
		if(serviceRunning){
			releaseService();
		}
		
		if(context != null){
			Intent intent = new Intent(context, BeaconService.class);
			context.stopService(intent);
		}
	}

	public void clearState() {
	}

	/**
	 * Returns the notifier's pending actions when there is one; otherwise the list is built from
	 * actionsByBeacon.
	 */
	public ArrayList<BeaconNotice> getBeaconActions() {
		if(notifier!=null) {
			return notifier.buildPendingActions();
		} else {
			return collectBeaconActions(actionsByBeacon);
		}
	}

	/**
	 * Acts only while monitoring, so repeated entry callbacks do not restart ranging. Only a
	 * stored CONTINOUS or SINGLE goes straight to ranging; any other value reruns the scanning
	 * test.
	 */
	@Override
	public void enteredRegionCallback(Region region) {
		if (monitoring) {
			stopMonitoring();

			SharedPreferences pref = context.getSharedPreferences(
					"test_scan_shared_prefs", 0);
			String testResult = pref.getString("test_scan_shared_prefs_key", "");

			if ((testResult.equals("CONTINOUS")) || testResult.equals("SINGLE")) {
				startRanging();
			} else {
				startScanningType();
			}
		}
	}

	@Override
	public void exitedRegionCallback(Region region) {

	}

	/**
	 * Readings are keyed by address and wrapped in BeaconSnapshot. Beacons added by addNewBeacons
	 * are in trackedBeacons by the time updateBeacons runs, so their zone is refreshed in the same
	 * update.
	 */
	@Override
	public void rangeBeaconUpdateCallback(List<IBeacon> rangedBeacons) {
		if (notifier != null) {
			notifier.onBeaconsScanned(rangedBeacons, continuousMode);
		} else {
			// keep only beacons of our region
			Map<String, IBeacon> map = new HashMap<String, IBeacon>();
			for (IBeacon b : rangedBeacons) {
				if (!b.getUuid().toString()
						.equalsIgnoreCase("4D100990-0F3E-444F-8184-A840BBD1AA8C")) {
					continue;
				}
				map.put(b.getAddress(), new BeaconSnapshot(b));
			}
			// find all tracked beacons which occurred no more in ranged beacons
			// list
			Set<String> toBeRemoved = removeLostBeacons(map);

			// find out new beacon among all known
			addNewBeacons(map);

			// update the status of still tracked beacons

			// consider only beacons which were not just removed
			Map<String, IBeacon> activeBeacons = new HashMap<String, IBeacon>(
					map);
			activeBeacons.keySet().removeAll(toBeRemoved);
			updateBeacons(activeBeacons);

			// after too many updates without tracked beacons go back to monitoring
			if (trackedBeacons != null && !trackedBeacons.isEmpty()) {
				missCount = 0;
			} else if (continuousMode) {
				if(missCount > 20){
					stopRanging();
					releaseService();	
					startMonitoring();	
					missCount = 0;
				}else{
					missCount++;
				}
			}else{
				if(missCount > 40){
					stopRanging();
					releaseService();	
					startMonitoring();	
					missCount = 0;
				}else{
					missCount++;
				}
			}
		}
	}

	/**
	 * Saves the result so later startTestScan calls skip the test. UNKNOWN is started like SINGLE,
	 * but because it is saved as UNKNOWN, the next startTestScan or region entry runs the test
	 * again.
	 */
	@Override
	public void scanningTestFinished(BeaconManager.SCANNING_TYPE result) {
		SharedPreferences settings = context.getSharedPreferences(
				"test_scan_shared_prefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		if (context != null) {
			((MyApplication) context.getApplicationContext())
					.setConnectionState(ConnectionState.CONNECTED);

		}

		switch (result) {
		case CONTINUOUS:
			editor.putString("test_scan_shared_prefs_key", "CONTINOUS");
			editor.commit();
			continuousMode = true;
			beaconManager.getBeaconConfiguration().setRestartBlePeriod(
					255555555);
			startMonitoring();
			break;
		case SINGLE:
			monitoringConfig.setRestartBlePeriod(10000);
			editor.putString("test_scan_shared_prefs_key", "SINGLE");
			editor.commit();
			startMonitoring();
			break;
		case UNKNOWN:
			monitoringConfig.setRestartBlePeriod(10000);
			editor.putString("test_scan_shared_prefs_key", "UNKNOWN");
			editor.commit();
			startMonitoring();
			break;
		default:
			break;

		}
	}

	public boolean isMonitoring() {
		return monitoring;
	}

	public boolean isRanging() {
		return ranging;
	}

	/**
	 * Forgets every beacon in range and its actions, here and in the notifier, so the next scan
	 * finds them as new.
	 */
	public void reset() {
		if (notifier != null)
			notifier.reset();
		clearBeacons();
	}

	/**
	 * Notifies the listener with an empty list so its display is cleared. failedKeys is kept.
	 */
	public void clearBeacons() {
		if (trackedBeacons != null) {
			trackedBeacons.clear();
		}
		if (actionsByBeacon != null) {
			actionsByBeacon.clear();
		}
		if (listener != null) {
			listener.onBeaconsUpdated(collectBeaconActions(actionsByBeacon));
		}

	}

	/**
	 * The flag is cleared before the application releases the beacon service.
	 */
	public void releaseService() {
		serviceRunning = false;
		((MyApplication) context.getApplicationContext()).releaseBeaconService();
		
	}

}
