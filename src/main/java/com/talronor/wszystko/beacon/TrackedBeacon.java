/*
 * Holds one scanned beacon with its location actions and zone-tracking state inside a
 * BeaconRegistry, whose context, actionsByBeacon map and listener it reads and changes directly.
 * Equality and hashing use only the beacon address, so an entry keeps its map slot when setBeacon
 * swaps in a newer reading. refreshZone classifies a new distance against the beacon's current one
 * and looks up actions for that transition. When it finds none, it removes a registry entry with
 * the same major and minor.
 */
package com.talronor.wszystko.beacon;

import com.talronor.cbeacon.IBeacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TrackedBeacon {
	/**
	 * Looked up by zone transition through findActionsFor.
	 */
	LocationActionsResponse store;
	IBeacon beacon;
	final BeaconRegistry manager;
	private long lastSeen;
	private boolean flagged;
	private long startTime;
	private BeaconTransition zone;
	private int sameZoneCount;

	TrackedBeacon(BeaconRegistry manager, IBeacon beacon, LocationActionsResponse al) {
		this.manager = manager;
		startTime = 0;
		sameZoneCount = 0;
		zone = null;
		this.beacon = beacon;
		store = al;
	}

	public long getStartTime() {
		return startTime;
	}

	public ArrayList findByZone(BeaconTransition zoneName) {
		return store.findActionsFor(zoneName);
	}

	/**
	 * Guarantees minimum sample count per zone (anti-rebounce).
	 */
	public boolean checkStableZone(double distance) {
		// raw comes from the stored beacon's distance, adjusted from the argument.
		BeaconDistance raw = BeaconDistances.classify(beacon.getDistance());
		BeaconDistance adjusted = BeaconDistances.classify(distance);

		BeaconTransition transition = BeaconDistances.transitionBetween(raw, adjusted);

		boolean stable = false;

		// The first call only records the transition and returns false. After that, a repeat of
		// the same transition raises the count to 1, which meets the threshold and returns true; a
		// different transition is recorded and returns false. Example: t, t, t gives false, true,
		// true; t, u, u gives false, false, true.
		if(zone == null) {
			sameZoneCount = 0;
			zone = transition;
		} else {
			if(zone.equals(transition)) {
				sameZoneCount++;
				if(sameZoneCount >= 1) {
					sameZoneCount = 0;
					stable = true;
				}
			} else {
				zone = transition;
				sameZoneCount = 0;
			}
		}
		return stable;
	}


	public void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

	public IBeacon getBeacon() {
		return beacon;
	}

	public void setBeacon(IBeacon beacon) {
		this.beacon = beacon;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}


	public ArrayList refreshZone(double newDistance) {
		BeaconDistance rawDistance = BeaconDistances.classify(beacon.getDistance());
		BeaconDistance adjustedDistance = BeaconDistances.classifyWithContext(newDistance, rawDistance, manager.context);

		BeaconTransition newTransition = BeaconDistances.transitionBetween(rawDistance, adjustedDistance);

		ArrayList found = findByZone(newTransition);

		// Only with no actions for the new transition is a matching entry removed. For transition
		// None, an entry qualifies only if none of its actions has a proximity equal to
		// rawDistance. Any other transition accepts every major/minor match, and the last match
		// found wins.
		if(found.size() == 0) {
			TrackedBeacon toDelete = null;
			for(TrackedBeacon tb : (Set<TrackedBeacon>) manager.actionsByBeacon.keySet()) {
				if(tb.getBeacon().getMinor() == getBeacon().getMinor() && tb.getBeacon().getMajor() == getBeacon().getMajor()) {
					if(newTransition == BeaconTransition.None) {
						boolean isFarFar = true;
						for(LocationActionEntry al : (List<LocationActionEntry>) tb.store.getActions()) {
							isFarFar = al.getProximity() == rawDistance ? false : isFarFar;
						}
						toDelete = isFarFar ? tb : toDelete;
					} else {
						toDelete = tb;
					}
				}
			}
			if(toDelete != null) {
				// Removing through keySet removes the whole map entry, and the listener then
				// receives the rebuilt action list.
				manager.actionsByBeacon.keySet().remove(toDelete);

				if(manager.listener != null) {
					manager.listener.onBeaconsUpdated(manager.collectBeaconActions(manager.actionsByBeacon));
				}
			}
		}

		return findByZone(newTransition);
	}



	public long getLastSeen() {
		return lastSeen;
	}

	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof TrackedBeacon)) {
			return false;
		} else {
			return beacon.getAddress().equals(((TrackedBeacon) o).beacon.getAddress());
		}
	}

	@Override
	public int hashCode() {
		return beacon.getAddress().hashCode();
	}
}
