/*
 * Checked exception the manager's register and check methods throw before changing any state.
 */
package com.talronor.cbeacon;

/**
 * A null listener was given where a callback is required.
 */
public class ListenerNullException extends Exception {

    public ListenerNullException(String message) {
        super(message);
    }
}
