/*
 * These are the lifecycle stages of a BeaconInRangeData; new records start at INITIAL_STATE.
 */
package com.talronor.wszystko.beacon;

public enum BeaconState {
    INITIAL_STATE,
    INITIALISING,
    NORMAL,
    ERROR_DETECTED,
    TO_UPDATE,
}
