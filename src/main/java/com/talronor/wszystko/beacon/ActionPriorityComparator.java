package com.talronor.wszystko.beacon;

import com.talronor.wszystko.beaconmodel.BeaconNotice;

import java.util.Comparator;

class ActionPriorityComparator implements Comparator {
	final BeaconController controller;

	ActionPriorityComparator(BeaconController controller) {
		this.controller = controller;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return this.comparePriority((BeaconNotice) obj1, (BeaconNotice) obj2);
	}

	/**
	 * Orders by timestamp, newest first. Equal timestamps compare as 0, and because
	 * Collections.sort is stable they keep their insertion order.
	 */
	public int comparePriority(BeaconNotice ppa1, BeaconNotice ppa2) {
		if(ppa1.getTimestamp() < ppa2.getTimestamp()) return 1;
		else if(ppa1.getTimestamp() > ppa2.getTimestamp()) return -1;
		else return 0;
	}
}
