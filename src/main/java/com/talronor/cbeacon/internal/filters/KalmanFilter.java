/*
 * Smooths each beacon's distance history with a one-dimensional Kalman filter and returns
 * FilteredBeacon copies. The estimate is seeded from the last history entry, the other entries are
 * folded in backwards down to index 0, and the result goes into element 0 of the copy. Measurement
 * noise comes from the copy's RSSI spread.
 */
package com.talronor.cbeacon.internal.filters;

import com.talronor.cbeacon.IBeacon;
import com.talronor.cbeacon.IRangingFilter;
import com.talronor.cbeacon.internal.IBeaconComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class KalmanFilter implements IRangingFilter {
    private static final double A = 1;  //factor for discrete value x, constant
    private static final double H = 1;  //scale value between measured and real, in this case is 1
    private static final double P = 1;  //initial error covariance
    private static final double Q = 0.002; //process noise covariance, typically a very small number
    private static final double K = 0.00001;  //decay applied to the error covariance on each step

    private List<IBeacon> applyKalman(List<IBeacon> beaconList) {

        List<IBeacon> result = new ArrayList<>();

        for (IBeacon beacon : beaconList) {

            List<Double> history = beacon.getDistanceHistory();
            // Beacons with an empty history are dropped from the result.
            if (history.size() > 0) {
                double lastEstimate = history.get(history.size() - 1);
                double predictedKalmanGain;
                double error = P;

                FilteredBeacon filteredBeacon = new FilteredBeacon(beacon);

                // previous() yields entries size-2 down to 0; a one-entry history skips the loop
                // and keeps its value.
                ListIterator<Double> iterator = history.listIterator(history.size() - 1);

                while (iterator.hasPrevious()) {

                    double currentEstimate = A * lastEstimate;
                    // First step: error 1 becomes 1.002; with noise 0.077 the gain is 1.002 /
                    // 1.079, about 0.93, so the estimate moves about 93% toward the measurement.
                    error = A * error * A + Q;
                    double currDistance = iterator.previous();

                    predictedKalmanGain = H * error / (H * error * H + filteredBeacon.getRparamKalman());
                    lastEstimate = currentEstimate + predictedKalmanGain * (currDistance - H * currentEstimate);

                    // Decays the error by the fixed factor 1 - K, whatever the gain.
                    error = error * (1 - K);
                }

                filteredBeacon.setLastDistance(lastEstimate);
                result.add(filteredBeacon);
            }
        }
        return result;
    }

    @Override
    public List<IBeacon> filter(List<IBeacon> beaconList) {

        // Sorts the caller's list in place.
        Collections.sort(beaconList, new IBeaconComparator());

        List<IBeacon> beaconListFiltered = applyKalman(beaconList);

        List<IBeacon> result = new ArrayList<>();
        result.addAll(beaconListFiltered);
        return result;
    }


}
