/*
 * Single-method callback that delivers a yes-or-no result to its caller.
 */
package com.talronor.wszystko.listeners;

public interface BooleanCallback {
    void onResult(boolean value);
}
