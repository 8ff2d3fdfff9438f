/*
 * Called once per check, after the counting window ends, on the manager's Handler.
 */
package com.talronor.cbeacon;

/**
 * Receives the result of BeaconManager.checkScanningType.
 */
public interface IPhoneScanningTypeListener {
    void scanningTestFinished(BeaconManager.SCANNING_TYPE result);
}
