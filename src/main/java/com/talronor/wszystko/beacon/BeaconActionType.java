/*
 * Maps each beacon action to the integer code sent to the backend.
 */
package com.talronor.wszystko.beacon;

public enum BeaconActionType {
    Discovery(0);

    private final int code;

    private BeaconActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
