/*
 * Sorts beacon notices newest first through a raw Comparator, so compare casts both arguments and
 * anything other than a BeaconNotice throws ClassCastException.
 */
package com.talronor.wszystko.beacon;

import com.talronor.wszystko.beaconmodel.BeaconNotice;

import java.util.Comparator;

class NewestFirstComparator implements Comparator {
	final BeaconController controller;

	NewestFirstComparator(BeaconController controller) {
		this.controller = controller;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return this.compareTimestamps((BeaconNotice) obj1, (BeaconNotice) obj2);
	}

	/**
	 * Orders by timestamp, newest first. Equal timestamps compare as 0, and because
	 * Collections.sort is stable they keep their insertion order.
	 */
	public int compareTimestamps(BeaconNotice first, BeaconNotice second) {
		// Timestamps 5 and 9 give 1, which puts 9 first; comparing rather than subtracting means
		// no difference can overflow.
		if(first.getTimestamp() < second.getTimestamp()) return 1;
		else if(first.getTimestamp() > second.getTimestamp()) return -1;
		else return 0;
	}
}
