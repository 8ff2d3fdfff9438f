/*
 * Carries a BeaconService instance to code in this package that binds to it.
 */
package com.talronor.wszystko.beacon;

import android.os.Binder;

public class BeaconBinder extends Binder {

    final BeaconService service;

    public BeaconBinder(BeaconService service) {
        this.service = service;
    }
}
