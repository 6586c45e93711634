/*
 * Carries an event's connectivity flag and NetworkType. Only the flag has a getter, and toString
 * prints both fields.
 */
package com.veldato.module.common.event;

import com.veldato.module.common.ui.network.NetworkType;

/**
 * Event object: network change.
 *
 */

public class NetworkChangeEvent {
    private boolean connected;
    NetworkType networkType;

    public NetworkChangeEvent(boolean connected, NetworkType networkType) {
        this.connected = connected;
        this.networkType = networkType;
    }


    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return "NetworkChangeEvent{" +
                "isConnected=" + connected +
                ", networkType=" + networkType +
                '}';
    }
}
