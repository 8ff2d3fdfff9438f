/*
 * MyApplication maps NetworkInfo.State ordinals onto the first six constants, so their order must
 * match.
 */
package com.talronor.wszystko;

public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    SUSPENDED,
    DISCONNECTING,
    DISCONNECTED,
    UNKNOWN,
    ERROR,
    CART_FINALIZED,
    BEACONS_IN_RANGE,
    BEACONS_NOT_IN_RANGE
}
