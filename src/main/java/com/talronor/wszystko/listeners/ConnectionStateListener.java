/*
 * Notified with the new ConnectionState whenever the connection state changes.
 */
package com.talronor.wszystko.listeners;

import com.talronor.wszystko.ConnectionState;

import java.util.EventListener;

public interface ConnectionStateListener extends EventListener {
    void onConnectionStateChanged(ConnectionState connectionState);
}
