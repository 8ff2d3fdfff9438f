/*
 * Checks the beacon distance bands. It tests which band a distance reading falls in, and how
 * adjustDistance moves a reading against the last band so that the band changes by at most one
 * step. It also checks that each watched-change string from the server parses to the same value
 * that transitionBetween gives for the matching pair of bands.
 */
package com.talronor.wszystko.beacon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The zones a beacon's distance falls in and the zone changes the server asks the app to watch. */
@RunWith(RobolectricTestRunner.class)
public class BeaconZoneTest {

    @Test
    public void eachWatchedChangeIsTheBandChangeItNames() {
        // Each "zone;in" string is the move into that zone from the next band outward. Each
        // "zone;out" string is the move from that zone to the next band outward, so "far;out" is
        // Far to Out.
        assertEquals(BeaconDistances.transitionBetween(BeaconDistance.Out, BeaconDistance.Far), BeaconDistances.parseTransition("far;in"));
        assertEquals(BeaconDistances.transitionBetween(BeaconDistance.Far, BeaconDistance.Near), BeaconDistances.parseTransition("near;in"));
        assertEquals(BeaconDistances.transitionBetween(BeaconDistance.Near, BeaconDistance.Immediate), BeaconDistances.parseTransition("immediate;in"));
        assertEquals(BeaconDistances.transitionBetween(BeaconDistance.Immediate, BeaconDistance.Near), BeaconDistances.parseTransition("immediate;out"));
        assertEquals(BeaconDistances.transitionBetween(BeaconDistance.Near, BeaconDistance.Far), BeaconDistances.parseTransition("near;out"));
        assertEquals(BeaconDistances.transitionBetween(BeaconDistance.Far, BeaconDistance.Out), BeaconDistances.parseTransition("far;out"));
    }

    @Test
    public void distancesFallInTheirBandsAndMoveOneBandAtATime() {
        // The edges traced here: 0.5 is still Immediate, 0.6 through 2.0 is Near, 2.1 is Far, and
        // a reading of 0 is Out rather than Immediate.
        assertEquals(BeaconDistance.Immediate, BeaconDistances.classify(0.5));
        assertEquals(BeaconDistance.Near, BeaconDistances.classify(0.6));
        assertEquals(BeaconDistance.Near, BeaconDistances.classify(2.0));
        assertEquals(BeaconDistance.Far, BeaconDistances.classify(2.1));
        assertEquals(BeaconDistance.Out, BeaconDistances.classify(0));
        // adjustDistance takes a Context, so the test uses the Robolectric application.
        android.content.Context context = RuntimeEnvironment.getApplication();
        // 0.3 after Far lands in Near rather than Immediate, and 3.0 after Immediate lands in Near
        // rather than Far. In both cases the adjusted value sits one band from the previous band.
        assertEquals(BeaconDistance.Near, BeaconDistances.classify(BeaconDistances.adjustDistance(0.3, BeaconDistance.Far, context)));
        assertEquals(BeaconDistance.Near, BeaconDistances.classify(BeaconDistances.adjustDistance(3.0, BeaconDistance.Immediate, context)));
        // From Out, even 1.0 only reaches Far, the first band inward.
        assertEquals(BeaconDistance.Far, BeaconDistances.classify(BeaconDistances.adjustDistance(1.0, BeaconDistance.Out, context)));
    }
}
