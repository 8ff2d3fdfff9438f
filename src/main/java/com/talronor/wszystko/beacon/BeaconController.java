/*
 * Tracks beacons across scans in the decorators map, keyed by address, and drives the server
 * requests for each one. onBeaconsScanned keeps only beacons with BEACON_UUID and splits them into
 * new, still-seen and lost; it starts a LocationActionRequest per new beacon, follows zone
 * transitions of the others, and drops beacons that stay missing. onResult stores a beacon's run
 * and watch actions, runs the run actions, and starts the beacon's next queued request;
 * onScenarioResponse and onScenarioResult act on follow-up responses. A clear-cache flag from
 * onResult or onScenarioResponse is applied at the next scan, and the listener receives a list
 * rebuilt by buildPendingActions.
 */
package com.talronor.wszystko.beacon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talronor.cbeacon.IBeacon;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.templates.TemplateType;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.data.DatabaseAdapter;
import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.DetailsResponse;
import com.talronor.wszystko.net.task.LocationActionListener;
import com.talronor.wszystko.net.task.LocationActionRequest;
import com.talronor.wszystko.net.task.ScenarioActionListener;
import com.talronor.wszystko.net.task.ScenarioActionRequest;
import com.talronor.wszystko.net.task.ScenarioListener;
import com.talronor.wszystko.net.task.ScenarioRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;

public class BeaconController implements ScenarioListener, ScenarioActionListener, LocationActionListener {
	private Context context;
	private BeaconListCallback listener;
	/**
	 * Maps a beacon address to its BeaconInRangeData. The scan steps and each response callback
	 * find a beacon's state through this key, so once an address is removed, later responses for
	 * it no longer update it.
	 */
	private Map decorators;
	/**
	 * Copied from each scan's beaconStableZoneOnly. When true, an outward transition must pass
	 * exceededAttempts before updateBeacons accepts it.
	 */
	private boolean requireStable;
	/**
	 * Set by a clear-cache response and consumed by scheduleUpdate at the next scan. clearCacheKey
	 * is the address whose response asked for it, and scheduleUpdate leaves that beacon untouched.
	 */
	private boolean needsRefresh = false;
	private String clearCacheKey = null;

	/**
	 * filterByUuid keeps only beacons whose UUID equals this one, and every later step sees only
	 * those.
	 */
	private static final UUID BEACON_UUID = UUID.fromString("4D100990-0F3E-444F-8184-A840BBD1AA8C");

	public BeaconController(Context context) {
		this.context = context;
		decorators = new HashMap();
	}

	@Override
	public void onTaskStarted() {

	}

	/**
	 * Finalize-scenario notices go to a ScenarioActionRequest, and only when the basket is not
	 * empty; an empty basket sends nothing. Every other app type starts a ScenarioRequest that
	 * carries the beacon key, with this controller as listener.
	 */
	public void dispatchAction(Context context, BeaconNotice notice, String key) {
		if(notice.getAppType().equals(RequestAction.FinalizeScenario.getValue())){
			if(!((MyApplication) context.getApplicationContext()).getDatabaseAdapter().isBasketEmpty()) {
				new ScenarioActionRequest(context, this, notice).start();
			}
		} else {
			new ScenarioRequest(context, this, notice, key).execute();
		}
	}

	public void setListener(BeaconListCallback listener) {
		this.listener = listener;
	}

	/**
	 * Forgets every tracked beacon, so the next scan classifies all in-range beacons as new and
	 * requests their actions again.
	 */
	public void reset() {
		decorators.clear();
	}


	/**
	 * Clears the basket before trying to show the message. With the app in the background or the
	 * screen off, it sends an ordered broadcast carrying the title and the beacon's identifiers as
	 * a Dialog template. In the foreground it hides the main activity's progress dialog and shows
	 * the message there.
	 */
	private void showDialogForResource(int resId, BeaconNotice notice) {
		try {
			if(context != null && context.getApplicationContext() != null) {
				((MyApplication) context.getApplicationContext()).getDatabaseAdapter().clearBasket();
				if(((MyApplication) context.getApplicationContext()).isAppInBackground() || !((MyApplication) context.getApplicationContext()).isScreenOn()) {
					Intent intent = new Intent("com.talronor.wszystko");
					intent.putExtra("showDialog", true);
					intent.putExtra("title", context.getString(resId));
					intent.putExtra("templateType", TemplateType.Dialog.getValue());
					intent.putExtra("minor", notice.getBeacon().getMinor());
					intent.putExtra("major", notice.getBeacon().getMajor());
					intent.putExtra("uuid", notice.getBeacon().getUuid().toString().toUpperCase());
					intent.putExtra("description", "");
					context.sendOrderedBroadcast(intent, null);
				} else {
					if (((MyApplication) context.getApplicationContext()).mainActivity != null) {
                        if (((MyApplication) context.getApplicationContext()).mainActivity.progressDialog != null) {
                            ((MyApplication) context.getApplicationContext()).mainActivity.progressDialog.hide();
                        }
                        ((MyApplication) context.getApplicationContext()).mainActivity.showMessage(context.getString(resId), null);
						((MyApplication) context.getApplicationContext()).mainActivity.progressDialog.dismiss();
					}
				}
			}
		} catch(Exception ex) {
			// Any exception from the steps above is printed and dropped here, so it never reaches
			// the response callback.
			ex.printStackTrace();
		}
	}

	@Override
	public void onScenarioResult(BaseResponse baseResponse, BeaconNotice notice) {
		// Only code 200 (thank-you message) and code 16 (promotion not valid) produce a message,
		// and each of them also clears the basket. A null response or any other code does nothing.
		if(baseResponse != null) {
			switch(baseResponse.getErrorCode()) {
				case 200:
					showDialogForResource(R.string.thank_you, notice);
					break;
				case 16:
					showDialogForResource(R.string.promotion_not_valid, notice);
					break;
			}
		}
	}

	/**
	 * ERROR_DETECTED takes the beacon out of updateBeacons, advanceActions, scheduleUpdate and
	 * buildPendingActions, and its queued requests are cleared. An unknown key is ignored.
	 */
	private void markError(String key) {
		BeaconInRangeData decorator = (BeaconInRangeData) decorators.get(key);
		if(decorator != null) {
			decorator.setState(BeaconState.ERROR_DETECTED);
			decorator.clearDisposables();
		}
	}

	@Override
	public void onResult(BaseResponse baseResponse, String key) {
		// A response counts as success only when its error code equals getStatusCode. Anything
		// else, or a parse failure, marks the beacon as an error.
		if(baseResponse != null && baseResponse.getErrorCode() == baseResponse.getStatusCode()) {
			try {
				ScenarioResponse response = new ScenarioResponse(baseResponse.getJsonObject());

				// The flag is only recorded here; scheduleUpdate acts on it at the next
				// onBeaconsScanned and spares this key.
				if(response.isClearCache()) {
					needsRefresh = true;
					clearCacheKey = key;
				}

				// The beacon may have left the map while the request was in flight. In that case
				// the scenario is dropped, though the clear-cache flag set above still stands.
				BeaconInRangeData decorator = (BeaconInRangeData) decorators.get(key);

				if(decorator != null) {
					Log.d("testResponse", "handleBeaconScenarioDataResponse JSON [" + decorator.getMinor() + "] = " + baseResponse.getJsonObject().toString());

					// toRun becomes the out actions and toWatch the in actions, replacing whatever
					// the last scenario set.
					decorator.setNotified(true);
					decorator.setOutActions(response.getToRun());
					decorator.setInActions(response.getToWatch());

					// Run actions are dispatched first. Either way, advanceActions then pops the
					// finished request and starts the next queued one, or marks the beacon NORMAL
					// when none is left.
					if(decorator.getOutActions() != null && !decorator.getOutActions().isEmpty()) {
						runActions(decorator);
						advanceActions(decorator);
					} else {
						advanceActions(decorator);
					}
				}
			} catch(JSONException e) {
				markError(key);
				e.printStackTrace();
			}
		} else {
			markError(key);
		}

	}

	/**
	 * Handles a follow-up response for a notice. Each message to run may add the notice's page to
	 * the basket (AddBasket) or store its basket id (Confirm). It then opens the template's
	 * activity for the beacon, or, for a Dialog template, shows the advert through the activity
	 * host or the main activity.
	 */
	@Override
	public void onScenarioResponse(DetailsResponse detailsResponse, BeaconNotice notice, String key) {
		if(detailsResponse != null) {
			if(detailsResponse.getClearCache()) {
				needsRefresh = true;
				clearCacheKey = key;
			}

			if(!detailsResponse.getToRun().isEmpty()) {
				for(BeaconMessage message : (List<BeaconMessage>) detailsResponse.getToRun()) {
					if(RequestAction.fromValue(message.getAppType()) == RequestAction.AddBasket && notice.getPage() != null) {
						((MyApplication) context.getApplicationContext()).getDatabaseAdapter().addToBasket(notice.getPage());
					}
					// commit blocks until the basket id is written, so the id is stored before any
					// template below opens.
					if(RequestAction.fromValue(message.getAppType()) == RequestAction.Confirm) {
						context.getSharedPreferences("prefs", Context.MODE_MULTI_PROCESS).edit().putString("basketId", message.getBasketId()).commit();
					}

					Class activity = message.getTemplateType().getActivityClass();

					// Because && binds tighter than ||, an enabled notice passes on its own,
					// whatever the database adapter or its recent-shown check says.
					if(((MyApplication) context.getApplicationContext()).getDatabaseAdapter() != null &&
						!((MyApplication) context.getApplicationContext()).getDatabaseAdapter().isShownRecently(notice.getActionId()) ||
						notice.isEnabled()) {
						// An activity is opened only while the beacon is still tracked under key,
						// because its major, minor and UUID come from that entry. Otherwise only
						// Dialog templates are shown.
						if(activity != null && decorators.get(key) != null) {
							Intent intent = new Intent(context, activity);
							intent.putExtra("json", message.toJsonString());

							intent.putExtra("minor", ((BeaconInRangeData) decorators.get(key)).getMinor());
							intent.putExtra("major", ((BeaconInRangeData) decorators.get(key)).getMajor());
							intent.putExtra("uuid", ((BeaconInRangeData) decorators.get(key)).getUuid().toUpperCase());

							// Started from the current activity context; when there is none, the
							// message is skipped.
							if(((MyApplication) context.getApplicationContext()).getActivityContext() != null) {
								((MyApplication) context.getApplicationContext()).getActivityContext().startActivity(intent);
							}
						} else {
							if(message.getTemplateType() == TemplateType.Dialog) {
								if( ((MyApplication) context.getApplicationContext()).getActivityHost() != null) {
									((MyApplication) context.getApplicationContext()).getActivityHost().showAdvertIfValid(
										message.toJsonString(),
										notice.getActionId());
								} else if( ((MyApplication) context.getApplicationContext()).getActivityContext() != null && ((MyApplication) context.getApplicationContext()).mainActivity != null) {
                                    ((MyApplication) context.getApplicationContext()).mainActivity.showAdvertIfValid(
                                        message.toJsonString(),
                                        notice.getActionId());
                                }
							}
						}
					}
                    // The progress dialog is hidden after every message, whichever branch ran.
                    if(context != null && context.getApplicationContext() != null && ((MyApplication) context.getApplicationContext()).mainActivity != null) {
                        if (((MyApplication) context.getApplicationContext()).mainActivity.progressDialog != null) {
                            ((MyApplication) context.getApplicationContext()).mainActivity.progressDialog.hide();
                        }
                    }
				}
			}

			// The listener gets a fresh list after every non-null response, even when toRun was
			// empty.
			if(listener != null) {
				listener.onBeaconsUpdated(buildPendingActions());
			}
		}
	}

	/**
	 * Returns a new list and leaves the scan list unchanged.
	 */
	private List filterByUuid(List beacons) {
		List result = new ArrayList();

		for(IBeacon beacon : (List<IBeacon>) beacons) {
			if(beacon.getUuid().equals(BEACON_UUID)) {
				result.add(beacon);
			}
		}
		return result;
	}

	/**
	 * scanned holds this scan's beacons. Beacons that are already tracked go to found and have their
	 * leave timer reset. Keys missing from the scan go to lost, and are then cut down to those
	 * past the grace period. Beacons not yet tracked go to news.
	 */
	private void partitionBeacons(List<IBeacon> scanned, List<IBeacon> news, List<IBeacon> found, List<String> lost) {
		// With no map yet, a new one is made and news stays empty, so nothing is added until the
		// next scan. Example: tracked A and B with a scan of A and C gives found=[A] and news=[C];
		// lost=[B] only once B has been missing past the grace period.
		if(decorators == null) {
			decorators = new HashMap();
		} else {
			for(String key : (Set<String>) decorators.keySet()) {
				boolean inScan = false;
				for(IBeacon beacon : scanned) {
					// A beacon seen again has its absence timer stopped (inside=false,
					// enterTime=-1), so a later absence starts a fresh grace period.
					if(beacon.getAddress().equals(key)) {
						BeaconInRangeData decorator = (BeaconInRangeData) decorators.get(key);
						if(decorator != null) {
							decorator.setInside(false);
							decorator.setEnterTime(-1);
						}
						inScan = true;
						found.add(beacon);
						break;
					}
				}
				if(!inScan) {
					lost.add(key);
				}
			}

			// collectExpired also starts the timer for keys missing for the first time. Only keys
			// past the grace period stay in lost for removeBeacons.
			List mustRemove = collectExpired(lost);

			lost.clear();
			lost.addAll(mustRemove);

			mustRemove.clear();

			// New beacons are those whose address is not yet a map key, so this step reads the map
			// as it stood before addNewBeacons.
			for(IBeacon beacon : scanned) {
				if(!decorators.containsKey(beacon.getAddress())) {
					news.add(beacon);
				}
			}
		}
	}

	/**
	 * These are the outward transitions. With requireStable, updateBeacons delays only these,
	 * while any other transition resets the attempt count.
	 */
	private boolean isClosing(BeaconTransition zone) {
		return zone == BeaconTransition.ImmediateToNear ||
			zone == BeaconTransition.NearToFar ||
			zone == BeaconTransition.FarToOut;
	}

	/**
	 * For each out action, builds a notice holding a snapshot of the beacon's major, minor and
	 * UUID. With the app in the background or the screen off, finalize actions go to
	 * dispatchAction and other actions become ordered broadcasts; get-template actions are
	 * broadcast only if not shown recently. In the foreground every action goes to dispatchAction.
	 */
	private void runActions(BeaconInRangeData decorator) {

		for(BeaconInfo info : (List<BeaconInfo>) decorator.getOutActions()) {
			DatabaseAdapter mDb = ((MyApplication) context.getApplicationContext()).getDatabaseAdapter();

			BeaconNotice notice = new BeaconNotice();

			// The rename is written into the BeaconInfo itself, so the stored out action reads
			// "getTemplate" from then on.
			if(info.getAppType().equals("showNotification")) {
				info.setAppType("getTemplate");
			}
			notice.setAppType(info.getAppType());
			notice.setActionId(info.getId());
			BeaconSnapshot beacon = new BeaconSnapshot();
			beacon.setMajor(decorator.getMajor());
			beacon.setMinor(decorator.getMinor());
			beacon.setUuid(UUID.fromString(decorator.getUuid()));
			notice.setBeacon(beacon);

			boolean isInBackground = ((MyApplication) context.getApplicationContext()).isAppInBackground();

			if(isInBackground || !((MyApplication) context.getApplicationContext()).isScreenOn()) {
				if(notice.getAppType().equals(RequestAction.FinalizeScenario.getValue())) {
					dispatchAction(context, notice, decorator.getAddress());
				} else {

					if(info.getAppType().equals(RequestAction.GetTemplate.getValue())) {

						// With no database adapter, the get-template broadcast is not sent at all.
						if((mDb != null && !((MyApplication) context.getApplicationContext()).getDatabaseAdapter().isShownRecently(info.getId()))) {
							Intent intent = new Intent("com.talronor.wszystko");
							intent.putExtra("action_id", info.getId());
							intent.putExtra("title", info.getTitle());
							intent.putExtra("app_type_key", info.getAppType().toString());
							intent.putExtra("minor", decorator.getMinor());
							intent.putExtra("major", decorator.getMajor());
							intent.putExtra("uuid", decorator.getUuid().toString().toUpperCase());
							intent.putExtra("description", info.getDescription());
							intent.putExtra("beacon_address_key", decorator.getAddress());

							context.sendOrderedBroadcast(intent, null);
						}
					} else {
						Intent intent = new Intent("com.talronor.wszystko");
						intent.putExtra("action_id", info.getId());
						intent.putExtra("title", info.getTitle());
						intent.putExtra("app_type_key", info.getAppType().toString());
						intent.putExtra("minor", decorator.getMinor());
						intent.putExtra("major", decorator.getMajor());
						intent.putExtra("uuid", decorator.getUuid().toString().toUpperCase());
						intent.putExtra("description", info.getDescription());
						intent.putExtra("beacon_address_key", decorator.getAddress());

						context.sendOrderedBroadcast(intent, null);
					}
				}
				// Runs once per action, after the background branch.
				if(context != null && context.getApplicationContext() != null && ((MyApplication) context.getApplicationContext()).mainActivity != null && ((MyApplication) context.getApplicationContext()).mainActivity.progressDialog != null) {
					((MyApplication) context.getApplicationContext()).mainActivity.progressDialog.hide();
				}
			} else {
				// In the foreground both branches send the notice through dispatchAction, which
				// starts the network request directly.
				if(notice.getAppType().equals(RequestAction.FinalizeScenario.getValue())) {
					dispatchAction(context, notice, decorator.getAddress());
				} else {
					dispatchAction(context, notice, decorator.getAddress());
				}
			}
		}
	}

	/**
	 * Each new beacon starts INITIALISING with one LocationActionRequest at the head of its queue.
	 * The entry is stored before the request starts, so onResult can find it by address.
	 */
	private void addNewBeacons(List<IBeacon> beacons) {
		for(IBeacon beacon : beacons) {
			if(decorators.get(beacon.getAddress()) == null) {
				BeaconInRangeData decorator = new BeaconInRangeData(beacon);
				decorator.setNotified(false);
				decorator.setState(BeaconState.INITIALISING);
				decorator.getDisposables().add(new LocationActionRequest(context, this, decorator));
				decorators.put(String.valueOf(beacon.getAddress()), decorator);
				((LocationActionRequest) decorator.getDisposables().get(0)).start();
			} else {
				Log.e("BeaconController", "Tried to add already added beacon with address = [" + beacon.getAddress() + "]");
			}
		}
	}

	/**
	 * For each tracked beacon not in error, compares the zone of its stored distance with the zone
	 * of the adjusted new distance. When there is no transition, only the distance is updated. On
	 * a transition it resets the region and stores the distance. It then drops a TO_UPDATE beacon,
	 * or refreshes the beacon's identity and sensor data, clears its out actions and queues a
	 * location request for each watch entry that matches the transition.
	 */
	private void updateBeacons(List<IBeacon> beacons) {
		boolean wasUpdated = false;

		if(beacons != null && !beacons.isEmpty()) {
			for(IBeacon beacon : beacons) {
				BeaconInRangeData decorator = (BeaconInRangeData) decorators.get(beacon.getAddress());

				if(decorator == null) {
					Log.e("BeaconController", "Null decorator for beacon tu update");
				} else {
					if(decorator.getState() != BeaconState.ERROR_DETECTED) {
						// rawDistance is the zone of the distance stored at the last accepted
						// update, not of this scan's reading.
						BeaconDistance rawDistance = BeaconDistances.classify(decorator.getDistance());
						double correctedDistance = BeaconDistances.adjustDistance(beacon.getDistance(), rawDistance, context);
						BeaconDistance distChanged = BeaconDistances.classifyWithContext(correctedDistance, rawDistance, context);
						BeaconTransition zone = BeaconDistances.transitionBetween(rawDistance, distChanged);

						if(decorator == null) {
							Log.e("BeaconController", "Null decorator for beacon tu update");
						} else if (zone == BeaconTransition.None) {
							decorator.setDistance(correctedDistance);
						} else {
							if(requireStable) {
								if(isClosing(zone)) {
									// continue also skips storing the distance. The next scan
									// therefore compares against the same old zone and sees the
									// transition again, until exceededAttempts allows it.
									if(!decorator.exceededAttempts()) continue;
								} else {
									decorator.setAttemptCount(0);
								}
							}

							decorator.resetRegion(zone);
							decorator.setDistance(correctedDistance);

							// Removing a TO_UPDATE entry makes the next scan's partition treat the
							// beacon as new, so addNewBeacons fetches its scenario again.
							if(decorator.getState() == BeaconState.TO_UPDATE) {
								decorator.clearDisposables();
								decorators.remove(decorator.getAddress());
							} else {
								decorator.setMinor(beacon.getMinor());
								decorator.setMajor(beacon.getMajor());
								decorator.setUuid(beacon.getUuid().toString().toUpperCase());
								decorator.setAddress(beacon.getAddress());
								if(beacon.getBeaconData() != null) {
									if(beacon.getBeaconData().getTemperature() != null)
									decorator.setTemperature(beacon.getBeaconData().getTemperature().intValue());
									if(beacon.getBeaconData().getBatteryLevel() != null)
									decorator.setBatteryLevel(beacon.getBeaconData().getBatteryLevel().intValue());
								}

								// Old run actions are dropped on any accepted transition, and the
								// listener is told so that the pending list loses them.
								if(decorator.getOutActions() != null && !decorator.getOutActions().isEmpty()) {
									decorator.getOutActions().clear();

									wasUpdated = true;
								}

								if(decorator.getInActions() != null && !decorator.getInActions().isEmpty()) {
									for(BeaconWatch watch : (List<BeaconWatch>) decorator.getInActions()) {
										if(watch.getDistance() == zone) {
											// Requests run one at a time: only the head of the
											// queue is started, and advanceActions starts the next
											// one after each onResult. With an empty queue the new
											// request starts now; otherwise it waits its turn.
											if(decorator.getDisposables().isEmpty()) {
												decorator.getDisposables().add(new LocationActionRequest(context, this, decorator));
												((LocationActionRequest) decorator.getDisposables().get(0)).start();
											} else {
												decorator.getDisposables().add(new LocationActionRequest(context, this, decorator));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		if(wasUpdated && listener != null) {
			listener.onBeaconsUpdated(buildPendingActions());
		}
	}

	/**
	 * The listener is told only if a removed beacon had run actions, since only run actions appear
	 * in buildPendingActions.
	 */
	private void removeBeacons(List<String> beacons) {
		boolean wasUpdated = false;

		if(beacons != null && !beacons.isEmpty()) {
			for(String key : beacons) {
				BeaconInRangeData toDelete = (BeaconInRangeData) decorators.get(key);
				if(toDelete != null) {
					if(toDelete.getOutActions() != null && !toDelete.getOutActions().isEmpty()) {
						wasUpdated = true;
					}
					decorators.remove(key);
				}
			}
		}

		if(wasUpdated && listener != null) {
			listener.onBeaconsUpdated(buildPendingActions());
		}
	}

	/**
	 * The inside flag here marks that a key's absence timer is running. A key missing for the
	 * first time is not removed; its timer starts at now, and it is removed on a later scan once
	 * more than 10000 ms have passed. Example: first missed at t=0, still kept at t=8000, removed
	 * at t=10001 if still missing.
	 */
	private List collectExpired(List<String> lost) {
		List toDelete = new ArrayList();
		long now = System.currentTimeMillis();

		for(String key : lost) {
			BeaconInRangeData decorator = (BeaconInRangeData) decorators.get(key);
			if(decorator != null) {
				if(decorator.isInside()) {
					long leaveDiff = decorator.getEnterTime() + 10000;

					if((leaveDiff) < now) {
						toDelete.add(key);
					}
				} else {
					decorator.setInside(true);
					decorator.setEnterTime(now);
				}
			}
		}

		return toDelete;
	}

	/**
	 * needsRefresh is checked before and after processing, so a flag set before this scan is
	 * applied first and one set during it is applied right after.
	 */
	public void onBeaconsScanned(List beacons, boolean beaconStableZoneOnly) {
		requireStable = beaconStableZoneOnly;

		if(needsRefresh) {
			scheduleUpdate();
		}

		List<IBeacon> filtered = filterByUuid(beacons);
		List<IBeacon> incoming = new ArrayList();
		List<IBeacon> tracked = new ArrayList();
		List<String> lost = new ArrayList();

		// Partitioning must come first: it decides news from the map before addNewBeacons fills
		// it, and lost before removeBeacons deletes entries.
		partitionBeacons(filtered, incoming, tracked, lost);
		addNewBeacons(incoming);
		updateBeacons(tracked);
		removeBeacons(lost);

		if(needsRefresh) {
			scheduleUpdate();
		}
	}

	/**
	 * The disposables list is a queue whose head is the request that just finished. Example: [r1,
	 * r2] becomes [r2] and r2 starts; [r2] becomes [] and the beacon turns NORMAL. Beacons in
	 * ERROR_DETECTED or TO_UPDATE keep their queue untouched.
	 */
	private void advanceActions(BeaconInRangeData decorator) {
		if(decorator.getState() != BeaconState.ERROR_DETECTED && decorator.getState() != BeaconState.TO_UPDATE) {
			if(decorator.getDisposables() != null) {
				if(decorator.getDisposables().size() > 1) {
					decorator.getDisposables().remove(0);
					((LocationActionRequest) decorator.getDisposables().get(0)).start();
				} else if(decorator.getDisposables().size() == 1) {
					decorator.getDisposables().remove(0);
					decorator.setState(BeaconState.NORMAL);
				}
			}
		}
	}

	/**
	 * Marks every beacon that is neither in error nor already TO_UPDATE, except clearCacheKey, as
	 * TO_UPDATE, and clears its queued requests. updateBeacons removes such a beacon at its next
	 * accepted transition so it is fetched anew. The flags are reset even when the map is empty,
	 * and the listener is told only if a marked beacon had run actions.
	 */
	private void scheduleUpdate() {
		boolean hasPending = false;

		if(decorators != null && !decorators.isEmpty()) {
			for(String key : (Set<String>) decorators.keySet()) {
				BeaconInRangeData decorator = (BeaconInRangeData) decorators.get(key);

				if(decorator != null) {
					if(decorator.getState() != BeaconState.ERROR_DETECTED && decorator.getState() != BeaconState.TO_UPDATE) {
						if(!key.equals(clearCacheKey)) {
							if(decorator.getOutActions() != null && decorator.getOutActions().size() > 0) {
								hasPending = true;
							}

							decorator.setState(BeaconState.TO_UPDATE);
							decorator.clearDisposables();
						}
					}
				}
			}
		}

		needsRefresh = false;
		clearCacheKey = null;

		if(hasPending && listener != null) {
			listener.onBeaconsUpdated(buildPendingActions());
		}
	}

	/**
	 * Builds one notice per action id across all beacons not in error, filling a Product from each
	 * action. If two beacons share an action id, the one reached later in map iteration overwrites
	 * the notice's fields, including its beacon address; HashMap iteration order is unspecified.
	 */
	public ArrayList buildPendingActions() {
		ArrayList notices = new ArrayList();

		if(decorators != null && !decorators.isEmpty()) {
			for(String key : (Set<String>) decorators.keySet()) {
				BeaconInRangeData decorator = (BeaconInRangeData) decorators.get(key);

				if(decorator != null && decorator.getState() != BeaconState.ERROR_DETECTED) {
					List actions = decorator.getOutActions();

					if(actions != null && !actions.isEmpty()) {
						for(BeaconInfo action : (List<BeaconInfo>) actions) {
							// Show-template actions are reported as get-template actions
							if(action.getAppType().equals(RequestAction.ShowTemplate.getValue())) {
								// The change is made on the stored action itself, so later reads
								// of the out actions see the new type.
								action.setAppType(RequestAction.GetTemplate.getValue());
							}

							Product page = new Product();
							page.setId(action.getId());
							page.setTitle(action.getTitle());
							page.setLogoUrl(action.getLogoUrl());
							page.setProductImageUrl(action.getDescription());
							page.setDescription(action.getProductImage());
							page.setEnabled(action.isVisibleNotification());
							page.setPrice(action.getPrice());
							page.setSubtitle(action.getPrevPrice());
							page.setCurrency(action.getCurrency());

							boolean found = false;

							for(BeaconNotice existing : (ArrayList<BeaconNotice>) notices) {
								if(existing.getActionId() == action.getId()) {
									existing.setAppType(action.getAppType());
									existing.setActionId(action.getId());
									existing.setPage(page);
									existing.setBeaconAddress(key);
									existing.setTimestamp(action.getCreatedAt());
									found = true;
								}
							}

							if(!found) {
								BeaconNotice notice = new BeaconNotice();
								notice.setAppType(action.getAppType());
								notice.setActionId(action.getId());
								notice.setPage(page);
								notice.setBeaconAddress(key);
								notice.setTimestamp(action.getCreatedAt());

								notices.add(notice);
							}
						}
					}
				}
			}
		}

		Collections.sort(notices, new NewestFirstComparator(this));

		return notices;
	}
}
