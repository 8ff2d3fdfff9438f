/*
 * Checked exception; checkScanningType throws it when a check already runs or Bluetooth is off.
 */
package com.talronor.cbeacon;

/**
 * The operation is not permitted in the manager's current state.
 */
public class InvalidOperationException extends Exception {

    public InvalidOperationException(String message) {
        super(message);
    }
}
