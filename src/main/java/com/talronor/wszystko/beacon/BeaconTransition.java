/*
 * Names each ordered change between two different bands, twelve in all, plus None. None keeps both
 * ends null and is what the lookups in BeaconDistances return when nothing else matches.
 */
package com.talronor.wszystko.beacon;

public enum BeaconTransition {
    None, ImmediateToNear(BeaconDistance.Immediate, BeaconDistance.Near), NearToImmediate(BeaconDistance.Near, BeaconDistance.Immediate), ImmediateToFar(BeaconDistance.Immediate, BeaconDistance.Far), FarToImmediate(BeaconDistance.Far, BeaconDistance.Immediate), NearToFar(BeaconDistance.Near, BeaconDistance.Far), FarToNear(BeaconDistance.Far, BeaconDistance.Near), OutToImmediate(BeaconDistance.Out, BeaconDistance.Immediate), ImmediateToOut(BeaconDistance.Immediate, BeaconDistance.Out), OutToNear(BeaconDistance.Out, BeaconDistance.Near), NearToOut(BeaconDistance.Near, BeaconDistance.Out), OutToFar(BeaconDistance.Out, BeaconDistance.Far), FarToOut(BeaconDistance.Far, BeaconDistance.Out);

    /**
     * Read directly by BeaconDistances when matching, and set once by the constructor.
     */
    BeaconDistance from;
    BeaconDistance to;

    BeaconTransition() {
    }

    BeaconTransition(BeaconDistance from, BeaconDistance to) {
        this.from = from;
        this.to = to;
    }
}
