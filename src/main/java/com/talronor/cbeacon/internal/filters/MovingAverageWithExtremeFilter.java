/*
 * Keeps a five-reading RSSI window per beacon across calls and returns FilteredBeacon copies built
 * from those windows. Each call sorts the input, pushes each current RSSI onto the front of its
 * window, then drops beacons absent from this call, so a skipped round loses the window. The
 * result follows map order, not sorted order.
 */
package com.talronor.cbeacon.internal.filters;

import com.talronor.cbeacon.IBeacon;
import com.talronor.cbeacon.IRangingFilter;
import com.talronor.cbeacon.internal.IBeaconComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovingAverageWithExtremeFilter implements IRangingFilter {

    private static final int LIST_SIZE = 5;

    /**
     * Raw map from IBeacon to its List<Integer> window, newest first; created on the first call.
     */
    Map mBeaconRssiMap;

    @Override
    public List<IBeacon> filter(List<IBeacon> backupBeacons){
        if(mBeaconRssiMap == null){
            mBeaconRssiMap = new HashMap();
        }

        Collections.sort(backupBeacons, new IBeaconComparator());
        updateMap(backupBeacons);

        removeOldItems(backupBeacons);

        List<IBeacon> beaconResult = new ArrayList<>();
        for(Object obj: mBeaconRssiMap.keySet()){
            IBeacon key = (IBeacon) obj;
            // Each key stays the instance from the beacon's first sighting, since later sightings
            // only update its list.
            beaconResult.add(new FilteredBeacon(key, (List<Integer>)mBeaconRssiMap.get(key)));
        }
        return beaconResult;
    }

    private synchronized void  removeOldItems(List<IBeacon> backupBeacons){
        // Keys are collected first because removing from the map while iterating keySet would
        // fail.
        List<IBeacon> toRemove = new ArrayList<>();
        //Remove unused beacons
        for(Object obj: mBeaconRssiMap.keySet()){
            IBeacon key = (IBeacon) obj;
            if( !backupBeacons.contains(key) ){
                toRemove.add(key);
            }
        }
        for(IBeacon temp: toRemove){
            mBeaconRssiMap.remove(temp);
        }
    }

    private synchronized void updateMap(List<IBeacon> beaconData){
        for(IBeacon currBeacon: beaconData){
            //Update map
            if (!mBeaconRssiMap.containsKey(currBeacon)) {
                List<Integer> tempList = new ArrayList<>(LIST_SIZE + 1);
                // Four -1000 placeholders plus the reading in front: a first reading of -70 at
                // index 0 becomes [-60, -1000, -1000, -1000, -1000].
                tempList.addAll(0, Collections.nCopies(LIST_SIZE - 1, -1000));

                int value = currBeacon.getRssi();
                //Boost the nearest beacon
                if(beaconData.indexOf(currBeacon) == 0){
                    value += 10;
                }

                tempList.add(0, value);
                mBeaconRssiMap.put(currBeacon, tempList);
            } else {
                List<Integer> tempList = (List<Integer>)mBeaconRssiMap.get(currBeacon);
                int value = currBeacon.getRssi();

                //Boost the nearest beacon
                if(beaconData.indexOf(currBeacon) == 0){
                    value += 10;
                }

                tempList.add(0, value);
                // Trimming the tail keeps at most LIST_SIZE readings, dropping the oldest.
                if (tempList.size() > LIST_SIZE) {
                    tempList.remove(tempList.size() - 1);
                }
            }
        }
    }
}
