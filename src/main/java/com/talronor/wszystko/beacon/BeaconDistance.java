/*
 * Bands a beacon reading falls into; classification gives Out for any distance of zero or less.
 */
package com.talronor.wszystko.beacon;

public enum BeaconDistance {
    Far, Near, Immediate, Out
}
