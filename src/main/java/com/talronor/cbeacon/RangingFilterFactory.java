/*
 * Returns a new Kalman filter on every call, ready to pass to applyRangingFilter.
 */
package com.talronor.cbeacon;

import com.talronor.cbeacon.internal.filters.KalmanFilter;

public class RangingFilterFactory {

    public static IRangingFilter createKalmanFilter() {
        return new KalmanFilter();
    }
}
