/*
 * Keeps a list of recently seen beacons that match at least one registered ranging or monitoring
 * region, and turns that list into region callbacks. handleValidBeaconFound is the entry point for
 * each valid sighting and merges it into the tracked list. updateCallback is the periodic step: it
 * drops beacons that have been silent longer than the configured disconnect timeout. It then
 * reports entry and exit for each monitored region and passes the matching beacons, optionally
 * filtered and then sorted, to every range listener. The region and beacon lists are copy-on-write
 * so they can be iterated while entries are added, and the update and remove methods are
 * synchronized on the instance.
 */
package com.talronor.cbeacon.internal;

import com.talronor.cbeacon.BeaconConfiguration;
import com.talronor.cbeacon.IBeacon;
import com.talronor.cbeacon.IRangeListener;
import com.talronor.cbeacon.IRangingFilter;
import com.talronor.cbeacon.IRegionListener;
import com.talronor.cbeacon.Region;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegionFilter implements BeaconFilter.IValidBeaconListenerObserver{

	private final String TAG = this.getClass().getSimpleName();

    private BeaconConfiguration mBeaconConfiguration;
	/**
	 * Regions whose matching beacons go to range listeners; addRangingRegion keeps entries unique
	 * by equals.
	 */
	private volatile List<Region> mRangingRegionList = new CopyOnWriteArrayList<Region>();
	/**
	 * Each entry carries a reported-present flag, so that entry and exit are each reported once
	 * per transition.
	 */
	private volatile List<MonitoredRegion> mMonitoringRegionList = new CopyOnWriteArrayList<MonitoredRegion>();
    /**
     * Beacons that match some region, one object per distinct beacon by equals; later sightings of
     * a known beacon are merged into that object instead of being added.
     */
    private volatile List<Beacon> mBeaconList = new CopyOnWriteArrayList<Beacon>();
    
    /**
     * Optional; when null, range listeners get every matching beacon.
     */
    private IRangingFilter mFilter;
    
    public List<IRangeListener> mRangingObservers = new ArrayList<IRangeListener>();
    public List<IRegionListener> mMonitoringObservers = new ArrayList<IRegionListener>();

    public RegionFilter(BeaconConfiguration config) {
    	mBeaconConfiguration = config;
    }
    
    /**
     * Searches to see if exists a beacon with same properties as the beacon passed as parameter.
     * @param tmpBeacon Beacon to be found in Beacon list.
     * @return Returns the beacon found or null.
     */
    private Beacon findBeacon(IBeacon tmpBeacon) {
    	// Linear scan by equals where the first match wins, so the lookup relies on the list never
    	// holding two equal beacons.
    	Beacon returnBeacon = null;
        Iterator<Beacon> i = mBeaconList.iterator();
        while (i.hasNext()) {
            Beacon beacon = i.next();
            if (beacon.equals(tmpBeacon)) {
            	returnBeacon = beacon;
            	break;
            }
        }
        return returnBeacon;
    }
    
    /**
     * Updates the beacon list.
     * @param tmpBeacon Beacon to be updated in Beacon list.
     */
    private void updateBeaconList(Beacon tmpBeacon) {
    	// A known beacon keeps its identity and takes the new timestamp, RSSI reading and data; an
    	// unknown one is stored as the passed object itself.
    	Beacon beacon = findBeacon(tmpBeacon);
    	if(beacon!=null) {
	        beacon.setLastUpdatedMilis(tmpBeacon.getLastUpdatedMilis());
	        beacon.addRssi(tmpBeacon.getLastRssi());
	        beacon.setBeaconData(tmpBeacon.getBeaconData());
		}
		else {
	        mBeaconList.add(tmpBeacon);
	    }
	}
    
    /**
     * Cross checks the list of beacon with the monitoring region list.
     * Sends the entry/exit region callbacks if region matches beacon
     * Will handle the calling syncronus/sequencly.
     * @param beacons Beacons currently tracked.
     */
	private synchronized void updateMonitoringInfo(List<Beacon> beacons) {
        if (mMonitoringRegionList.size() > 0) {
        	for(MonitoredRegion region : mMonitoringRegionList)
            {
        		// A region counts as present if any tracked beacon matches it. The flag flips only
        		// while at least one listener is registered, so with no listeners a pending entry
        		// or exit is still reported once one is added. Example: flag false and a beacon
        		// matches, so each listener gets enteredRegionCallback and the flag becomes true;
        		// on a later update with no match, exitedRegionCallback follows and the flag
        		// returns to false.
        		boolean matchedBeacon = false;
		        for (Beacon beacon : beacons) {
		            if (region.getRegion().matchesBeacon(beacon)) {
		            	matchedBeacon = true;
		            	break;

		            }
		        }
		        // only report to a listener once when newly present
		        if (matchedBeacon && !region.isReportedPresent()) {
		        	if(mMonitoringObservers.size() > 0) {
		        		for(IRegionListener listener : mMonitoringObservers)
                        {
                            listener.enteredRegionCallback(region.getRegion());
                        }
		        		region.setReportedPresent(true);
		        	}
		        }
		        else if (!matchedBeacon && region.isReportedPresent() ) {
		        	if(mMonitoringObservers.size() > 0) {
		        		for(IRegionListener listener : mMonitoringObservers) {
                            listener.exitedRegionCallback(region.getRegion());
                        }
		        		region.setReportedPresent(false);
		        	}			            
		        }
            }
        }
    }
	
	/**
     * Cross checks the list of beacon with the ranging region list.
     * Sends the rsis updates if region matches beacon
     * Will handle the syncronus/sequencly calling of the rssi callbacks.
     * @param beacons Beacons currently tracked.
     */
	private synchronized void updateRangingInfo(List<Beacon> beacons) {
		// With no ranging regions no callback is made at all; with regions but no matching beacon,
		// each listener still receives an empty list.
		if (mRangingRegionList.size() > 0) {
			List<IBeacon> foundBeacons = new LinkedList<IBeacon> ();
			// A beacon that matches several ranging regions is added once per region, so it can
			// appear more than once in the delivered list.
			for (Region region : mRangingRegionList) {
				for (Beacon beacon : beacons) {
					if (region.matchesBeacon(beacon)) {
						foundBeacons.add(beacon);
					}
				}
			}
            if(mFilter!=null) {
                // The filter may return a different list; that result is what gets sorted and
                // delivered.
                foundBeacons = mFilter.filter(foundBeacons);
            }
    		
    		if(mRangingObservers.size() > 0) {
                // Sorts in place, so every listener receives the same list object in
                // IBeaconComparator order.
                Collections.sort(foundBeacons, new IBeaconComparator());
                for(IRangeListener listener : mRangingObservers)
                {
                    listener.rangeBeaconUpdateCallback(foundBeacons);
                }
            }
		}
	}
	
    public boolean isRangingRegionListEmpty() {
        return mRangingRegionList.isEmpty();
    }
    
    public boolean isMonitoringRegionListEmpty() {
        return mMonitoringRegionList.isEmpty();
    }
    
    public void clearIBeaconList() {
    	mBeaconList.clear();
    }
    
    /**
     * The new configuration also sets the disconnect timeout used by updateCallback, and each
     * tracked beacon is handed it too.
     */
    public void changeConfig(BeaconConfiguration conf) {
        mBeaconConfiguration = conf;
        Iterator<Beacon> i = mBeaconList.iterator();
        while (i.hasNext()) {
            Beacon beacon = i.next();
            beacon.updateConfiguration(mBeaconConfiguration);
        }
    }
    
    public void addMonitoringRegion(Region region) {
        // Skipped when an equal MonitoredRegion is already listed, so the existing entry keeps its
        // reported-present state.
        if ( !mMonitoringRegionList.contains(new MonitoredRegion(region)) )
        	mMonitoringRegionList.add(new MonitoredRegion(region));
    }   
    public synchronized void removeMonitoringRegion(Region region) {
    	// Walks backwards and removes every entry whose wrapped region equals the argument,
    	// duplicates included.
    	for(int i = mMonitoringRegionList.size()-1; i >= 0; i--) {
    		MonitoredRegion mRegion = mMonitoringRegionList.get(i);
    		if(mRegion.getRegion().equals(region)) {
    			mMonitoringRegionList.remove(mRegion);
    		}
    	}
    }
    
    public void addRangingRegion(Region region) {
        if ( !mRangingRegionList.contains(region) )
            mRangingRegionList.add(region);
    }
    public synchronized void removeRangingRegion(Region region) {
        mRangingRegionList.remove(region);
    }
    
    public void setFilter(IRangingFilter filter) {
    	mFilter = filter;
    }
    
    public IRangingFilter getFilter() {
    	return mFilter;
    }
    
    public synchronized void updateCallback() {
    	List<Integer> toRemove = new ArrayList<Integer>();
    	// Indices are gathered from highest to lowest, so removing them in that order never shifts
    	// one still pending. Example: with a 5000 ms timeout and beacons at indexes 0 to 2 last
    	// seen 6000, 100 and 7000 ms ago, toRemove is [2, 0], and removing 2 first leaves index 0
    	// valid.
    	for(int i=this.mBeaconList.size()-1; i >= 0; i--) {
    		Beacon beacon = this.mBeaconList.get(i);
    		if(Calendar.getInstance().getTimeInMillis() - beacon.getLastUpdatedMilis() > mBeaconConfiguration.getDisconnectedTimeout()) {
    			toRemove.add(Integer.valueOf(i));
            }
    	}

    	for(Integer i : toRemove) {
    		// intValue makes the call resolve to List.remove(int), which removes by index, rather
    		// than remove(Object).
    		this.mBeaconList.remove(i.intValue());
        }
    	toRemove.clear();
    	
    	//Region update
        updateMonitoringInfo(mBeaconList);
        updateRangingInfo(mBeaconList);
	}

	@Override
	public void handleValidBeaconFound(Beacon beacon) {
        // A sighting is kept only if some region matches it, and monitoring regions are consulted
        // only when no ranging region matched. A beacon that matches two ranging regions goes
        // through updateBeaconList once per region.
        boolean added = false;
        for(ListIterator<Region> it = mRangingRegionList.listIterator(); it.hasNext(); ) {
            Region region = it.next();
            if (region.matchesBeacon(beacon))
            {
            	this.updateBeaconList(beacon);
            	added = true;
            }
        }
        if(!added) {
        	for(MonitoredRegion mregion : mMonitoringRegionList) {
	    		if(mregion.getRegion().matchesBeacon(beacon)) {
	    			this.updateBeaconList(beacon);
	    		}
	    	}
        }
	}

}
